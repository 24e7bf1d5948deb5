package top.sylanor.zimu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

//应用市场工具
public class MarketUtils {

    private static final MarketUtils tools = new MarketUtils();

    public static MarketUtils getTools() {
        return tools;
    }

    //是否安装了该应用
    public boolean checkApkExist(Context context, String packageName) {
        try {
            // Any installed package returns its info; only a missing one throws
            // NameNotFoundException, which becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //在指定的应用市场打开应用详情页
    public void startMarket(Context context, String appPkg, String marketPkg) {
        Intent intent = marketIntent(appPkg);
        // Pinning the package lets only that market answer; if it is not installed, startActivity
        // throws ActivityNotFoundException.
        intent.setPackage(marketPkg);
        context.startActivity(intent);
    }

    //在任意能打开market链接的应用中打开应用详情页
    public void startMarket(Context context, String appPkg) {
        context.startActivity(marketIntent(appPkg));
    }

    private Intent marketIntent(String appPkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
