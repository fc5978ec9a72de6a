/*
 * Registers "/pay/act" as an activity route to PayActivity in the supplied map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.galsavia.pay.PayActivity;

import java.util.Map;

public class ARouter$$Group$$pay implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The last argument, -2147483648, equals Integer.MIN_VALUE, and every group file here passes
    // the same value.
    atlas.put("/pay/act", RouteMeta.build(RouteType.ACTIVITY, PayActivity.class, "/pay/act", "pay", null, -1, -2147483648));
  }
}
