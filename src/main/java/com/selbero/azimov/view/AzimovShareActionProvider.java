package com.selbero.azimov.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.ShareActionProvider;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.selbero.azimov.controllers.ShareControllerImpl;
import com.selbero.azimov.model.DataObject;

/**
 * The share menu's provider: its submenu lists the apps that take the share intent, and the
 * chosen one goes to the share controller first (ShareControllerImpl.myOnShareTargetSelected);
 * an app that the controller did not start itself is started with the share intent.
 */
public class AzimovShareActionProvider extends ShareActionProvider {

    private final Context mContext;
    private Intent mShareIntent;
    private ShareControllerImpl mController;
    private DataObject mDataObject;

    public AzimovShareActionProvider(Context context) {
        super(context);
        mContext = context;
    }

    public void setShareController(ShareControllerImpl controller, DataObject dataObject) {
        mController = controller;
        mDataObject = dataObject;
    }

    @Override
    public void setShareIntent(Intent shareIntent) {
        super.setShareIntent(shareIntent);
        mShareIntent = shareIntent;
    }

    /** No chooser view: the item opens the submenu of apps. */
    @Override
    public View onCreateActionView() {
        return null;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        subMenu.clear();
        final PackageManager packageManager = mContext.getPackageManager();
        for (final ResolveInfo app : packageManager.queryIntentActivities(mShareIntent, 0)) {
            subMenu.add(app.loadLabel(packageManager)).setIcon(app.loadIcon(packageManager))
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            Intent intent = new Intent(mShareIntent).setComponent(
                                    new ComponentName(app.activityInfo.packageName, app.activityInfo.name));
                            if (!mController.myOnShareTargetSelected(AzimovShareActionProvider.this, intent, mDataObject)) {
                                mContext.startActivity(intent);
                            }
                            return true;
                        }
                    });
        }
    }
}
