/*
 * Lists the seven lib_business group names with their group classes in the supplied map, and each
 * class's own loadInto adds that group's route.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$lib_business implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // Each key must equal the group argument inside its class, such as "diymode" in
    // ARouter$$Group$$diymode.
    routes.put("diymode", ARouter$$Group$$diymode.class);
    routes.put("msg", ARouter$$Group$$msg.class);
    routes.put("newdiymode", ARouter$$Group$$newdiymode.class);
    routes.put("search_device", ARouter$$Group$$search_device.class);
    routes.put("setmode", ARouter$$Group$$setmode.class);
    routes.put("setmusic", ARouter$$Group$$setmusic.class);
    routes.put("web", ARouter$$Group$$web.class);
  }
}
