/*
 * Copies the resultStatus, result and memo entries of a string map into three nullable fields and
 * formats them back into one string; any other key is ignored.
 */
package com.galsavia.pay.bean

import android.text.TextUtils

class PayResult(rawResult: Map<String, String>?) {
    var resultStatus: String? = null
    var result: String? = null
    var memo: String? = null

    init {
        // A null map leaves all three fields null.
        if (rawResult != null) {
            for (key in rawResult.keys) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = rawResult[key]
                } else if (TextUtils.equals(key, "result")) {
                    result = rawResult[key]
                } else if (TextUtils.equals(key, "memo")) {
                    memo = rawResult[key]
                }
            }
        }
    }

    /**
     * A null field appears as the text null, e.g. memo={null}.
     */
    override fun toString(): String {
        return "resultStatus={" + resultStatus + "};memo={" + memo
                .toString() + "};result={" + result + "}"
    }
}
