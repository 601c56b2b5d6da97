/*
 * Wraps the share library. Platform keys are registered with setQQConfig and setWeChatConfig.
 * Every share ends in the first share overload, which copies a SocializeShareEntity into a UMWeb
 * page and starts a ShareAction with the caller's listener. The other overloads go through choose,
 * which opens a dialog listing either the default platforms or those picked by number, and shares
 * once the user taps one.
 */
package zhl.common.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.util.List;

/**
 * Shares a web page through the share service, to one platform or to one the user picks.
 */
public class ShareHelper {
    /** The platforms a page may name by number, 1 to 5. */
    private static final SHARE_MEDIA[] PLATFORMS = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA};
    /**
     * PLATFORMS without SINA, offered when the caller names no platforms.
     */
    private static final SHARE_MEDIA[] DEFAULT_PLATFORMS = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};

    public static void setQQConfig(String appId, String appKey) {
        PlatformConfig.setQQZone(appId, appKey);
    }

    public static void setWeChatConfig(String appId, String appSecret) {
        PlatformConfig.setWeixin(appId, appSecret);
    }

    public static void share(SocializeShareEntity entity, SHARE_MEDIA platform, Context context, UMShareListener listener) {
        UMWeb web = new UMWeb(entity.share_url);
        web.setTitle(entity.title);
        web.setDescription(entity.content);
        web.setThumb(entity.image_url);
        new ShareAction(context).setPlatform(platform).withMedia(web).setCallback(listener).share();
    }

    public static void share(SocializeShareEntity entity, Activity activity, UMShareListener listener) {
        choose(activity, DEFAULT_PLATFORMS, new SocializeShareEntity[]{entity}, listener);
    }

    public static void share(SocializeShareEntity entity, int[] platforms, Activity activity, UMShareListener listener) {
        SHARE_MEDIA[] list = new SHARE_MEDIA[platforms.length];
        int n = 0;
        for (int p : platforms) {
            // Numbers outside 1..5 are skipped; for example {2, 9, 3} offers WEIXIN_CIRCLE and QQ.
            // If every number is skipped, the dialog lists nothing.
            if (p >= 1 && p <= PLATFORMS.length) {
                list[n++] = PLATFORMS[p - 1];
            }
        }
        SHARE_MEDIA[] chosen = new SHARE_MEDIA[n];
        System.arraycopy(list, 0, chosen, 0, n);
        choose(activity, chosen, new SocializeShareEntity[]{entity}, listener);
    }

    /** Each platform shares the entity at its own position in the list, else the first. */
    public static void share(List<SocializeShareEntity> entities, Activity activity, UMShareListener listener) {
        choose(activity, DEFAULT_PLATFORMS, entities.toArray(new SocializeShareEntity[0]), listener);
    }

    private static void choose(final Activity activity, final SHARE_MEDIA[] platforms,
                               final SocializeShareEntity[] entities, final UMShareListener listener) {
        String[] names = new String[platforms.length];
        for (int i = 0; i < platforms.length; i++) {
            // getShowWord gives the library's display name for each platform, in the same order as
            // platforms.
            names[i] = platforms[i].getShowWord();
        }
        new AlertDialog.Builder(activity).setTitle("分享到").setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes the platform list; with two entities and QQ (position 2) tapped,
                // entities[0] is shared. An empty entity list has no entry 0 to fall back on, so
                // at least one entity is required.
                SocializeShareEntity entity = which < entities.length ? entities[which] : entities[0];
                share(entity, platforms[which], activity, listener);
            }
        }).show();
    }
}
