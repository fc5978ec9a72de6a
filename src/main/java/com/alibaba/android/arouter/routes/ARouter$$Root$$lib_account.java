/*
 * Maps each lib_account group name to its group class, so that group's routes can be loaded by
 * name.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$lib_account implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // The values stored are classes, not instances.
    routes.put("login", ARouter$$Group$$login.class);
    routes.put("personal_center", ARouter$$Group$$personal_center.class);
  }
}
