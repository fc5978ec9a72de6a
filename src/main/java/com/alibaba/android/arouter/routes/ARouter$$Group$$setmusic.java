/*
 * Adds the "/setmusic/act" activity route for DeviceSetMusicActivity to the supplied route map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.bradavan.business.activity.DeviceSetMusicActivity;

import java.util.Map;

public class ARouter$$Group$$setmusic implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Built with RouteType.ACTIVITY, so the destination class is an activity, not a provider.
    atlas.put("/setmusic/act", RouteMeta.build(RouteType.ACTIVITY, DeviceSetMusicActivity.class, "/setmusic/act", "setmusic", null, -1, -2147483648));
  }
}
