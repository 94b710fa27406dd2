/*
 * Supplies an expandable list in which each group row summarises one AppInfo from apps, and the
 * single child under it is a detail panel for that same entry. getGroupView shows the label,
 * version, size and icon. Until the background work in this package fills them in, it falls back
 * to the package name, a computing placeholder and a default icon. getChildView builds the detail
 * text as HTML and binds action buttons, each of which receives only the fragment. Both kinds of
 * view alternate black and dark gray backgrounds by group position and reuse recycled views.
 */
package com.synotra.asipro.applist;

import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Html;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synotra.asipro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class AppListAdapter extends BaseExpandableListAdapter
{
    /**
     * Host fragment that supplies the inflater, resources, date format, the shared-user permission
     * map and the join and split helpers used while building the details.
     */
    final ApplicationManagerFragment fragment;
    /**
     * Raw list read by position. Every element must be an AppInfo, because everything taken from
     * it is cast to that type. Group ids are the positions in this list.
     */
    public ArrayList apps = new ArrayList();


    public AppListAdapter(ApplicationManagerFragment fragment)
    {
        this.fragment = fragment;
    }

    public Object getChild(int groupPosition, int childPosition)
    {
        // Returns the group's own AppInfo and ignores childPosition, because the one child is just
        // the detail view of that entry.
        return apps.get(groupPosition);
    }

    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    public int getChildrenCount(int groupPosition)
    {
        // Each app has exactly one child, its detail panel.
        return 1;
    }

    /**
     * Builds the whole detail panel as one HTML string. Html.fromHtml collapses plain newlines and
     * repeated spaces, so line breaks and indents are written as <br> and &nbsp;. A recycled view
     * must come from app_details, because the ids below are looked up on it.
     */
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent)
    {
        StringBuffer sb = new StringBuffer();
        if (view == null) view = fragment.getActivity().getLayoutInflater().inflate(R.layout.app_details, parent, false);
        TextView details = (TextView) view.findViewById(R.id.appDetails);
        TextView appname = (TextView) view.findViewById(R.id.appname);
        TextView apppackagename = (TextView) view.findViewById(R.id.apppackagename);

        try
        {
            Resources res = fragment.getResources();
            final AppInfo info = (AppInfo) getGroup(groupPosition);
            appname.setText(info.applicationInfo.packageName);
            apppackagename.setText(info.applicationInfo.packageName);
            sb.append("<b>" + res.getString(R.string.packagename) + ":</b> " + info.applicationInfo.packageName + "<br>");
            try
            {
                // Takes the second colon-separated piece of versionText, so "Version:1.2" gives
                // "1.2". If versionText has no colon, index 1 is out of range and the inner catch
                // drops only the version line, leaving the rest of the panel intact.
                sb.append("<b>" + res.getString(R.string.versionname) + ":</b> " + (info.versionText.toString().split(":"))[1] + "<b>" + res.getString(R.string.versioncode) + " Code:</b> " + info.versionCode + "<br>");
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            // String concatenation prints a missing shared user id as the text null.
            sb.append("<b>UID:</b> " + info.applicationInfo.uid + "   <br><b>SharedUserID: </b>" + info.sharedUserId + "<br>");
            sb.append("<b>" + res.getString(R.string.size) + ":</b> <br>");
            // These sizes keep their initial values until SizeObserver stores the package stats,
            // so they may show zero before that.
            sb.append("- " + res.getString(R.string.application) + " = " + Formatter.formatFileSize(fragment.getActivity(), info.codeSize) + "<br>");
            sb.append("- " + res.getString(R.string.data) + " = " + Formatter.formatFileSize(fragment.getActivity(), info.dataSize) + "<br>");
            sb.append("- " + res.getString(R.string.cache) + " = " + Formatter.formatFileSize(fragment.getActivity(), info.cacheSize) + "<br>");
            sb.append("<b>" + res.getString(R.string.installer) + ":</b> " + info.installer + "<br>");

            if (info.copyProtected)
            {
                sb.append("<b>" + res.getString(R.string.copyprotected) + "</b><br>");
            }
            if (info.onSdCard)
            {
                sb.append("<b>" + res.getString(R.string.apponsdcard) + "</b><br>");
            }
            if (info.systemApp)
            {
                sb.append("<b>" + res.getString(R.string.systemapp) + "!</b><br>");
            }

            sb.append("<b>" + res.getString(R.string.installdate) + ":</b> ");


            // The install date is the APK file's last-modified time. File.lastModified returns 0
            // for a missing file, which formats as the epoch.
            if (info.applicationInfo.sourceDir != null)
            {
                File apk = new File(info.applicationInfo.sourceDir);
                sb.append(fragment.dateFormat.format(new Date(apk.lastModified())) + "<br>");
            }
            else
                sb.append("?<br>");

            sb.append("<b>" + res.getString(R.string.targetsdk) + ":</b> " + info.applicationInfo.targetSdkVersion + "<br>");

            sb.append("<b>" + res.getString(R.string.backupagentname) + ":</b> " + info.applicationInfo.backupAgentName + "<br>");


            sb.append("<b>" + res.getString(R.string.source) + ":</b> " + info.applicationInfo.sourceDir + "<br>");
            sb.append("<b>" + res.getString(R.string.publicsource) + ":</b> " + info.applicationInfo.publicSourceDir + "<br>");
            sb.append("<b>" + res.getString(R.string.data) + ":</b> " + info.applicationInfo.dataDir + "<br>");

            // Only a null array gives the no-permissions message. An empty array prints the header
            // with no entries under it.
            if(info.permissions == null)
                sb.append("<b>" + res.getString(R.string.nopermissions) + "</b><br> ");
            else
            {
                sb.append("<b>" + res.getString(R.string.permissions) + ":</b> <br>");
                for (String p : info.permissions)
                    sb.append("- " + p + "<br>");
            }

            // For apps with a shared user id, this lists the permissions recorded in
            // permissionsBySharedUser under that id that the app does not request itself. The check is substring
            // containment against the joined list, so a name that appears inside a longer
            // requested permission is also hidden.
            if (info.sharedUserId != null)
            {
                // The added-permissions section appears only when the map has an entry for this
                // shared user id. Otherwise it is left out entirely.
                if (fragment.permissionsBySharedUser.containsKey(info.sharedUserId))
                {
                    sb.append("<b>" + res.getString(R.string.addedpermissions) + ":</b> <br>");
                    String permissions = "";
                    if(info.permissions != null)
                        permissions = fragment.join(info.permissions);


                    // Values in permissionsBySharedUser are cast to String, so that map must store
                    // strings keyed by shared user id.
                    String[] sharedPermissions = fragment.split((String) fragment.permissionsBySharedUser.get(info.sharedUserId));

                    for (String p : sharedPermissions)
                    {
                        // For example, if the app requests "x.CAMERA_X", then a shared "x.CAMERA"
                        // is hidden, because it is a substring of the joined list.
                        if (!permissions.contains(p))
                            sb.append("&nbsp;&nbsp;&nbsp;- " + p + "<br>");
                    }
                }
            }


            // As with permissions, null shows a message, while an empty array shows only the
            // header.
            if(info.requiredFeatures == null)
                sb.append("<b>" + res.getString(R.string.norequiredfeatures) + "</b><br>");
            else
            {
                sb.append("<b>" + res.getString(R.string.requiredfeatures) + " :</b> <br>");
                for (String f : info.requiredFeatures)
                    sb.append("&nbsp;&nbsp;&nbsp;- " + f + "<br>");
            }

            if(info.services == null)
                sb.append("<b>" + res.getString(R.string.noservices) + "</b><br> ");
            else
            {
                sb.append("<b>" + res.getString(R.string.services) + ":</b> <br>");
                for (String s : info.services)
                    sb.append("&nbsp;&nbsp;&nbsp;- " + s + "<br>");
            }

            sb.append("<b>" + res.getString(R.string.flags) + ":</b> <br>");
            // Each flag is tested on its own, so every set bit adds one line and none stops the
            // others.
            int flags = info.applicationInfo.flags;
            if ((flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM)
                sb.append("FLAG_SYSTEM<br>");
            if ((flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE)
                sb.append("FLAG_DEBUGGABLE<br>");
            if ((flags & ApplicationInfo.FLAG_HAS_CODE) == ApplicationInfo.FLAG_HAS_CODE)
                sb.append("FLAG_HAS_CODE<br>");
            if ((flags & ApplicationInfo.FLAG_PERSISTENT) == ApplicationInfo.FLAG_PERSISTENT)
                sb.append("FLAG_PERSISTENT<br>");
            if ((flags & ApplicationInfo.FLAG_FACTORY_TEST) == ApplicationInfo.FLAG_FACTORY_TEST)
                sb.append("FLAG_FACTORY_TEST<br>");
            if ((flags & ApplicationInfo.FLAG_ALLOW_TASK_REPARENTING) == ApplicationInfo.FLAG_ALLOW_TASK_REPARENTING)
                sb.append("FLAG_ALLOW_TASK_REPARENTING<br>");
            if ((flags & ApplicationInfo.FLAG_ALLOW_CLEAR_USER_DATA) == ApplicationInfo.FLAG_ALLOW_CLEAR_USER_DATA)
                sb.append("FLAG_ALLOW_CLEAR_USER_DAT<br>");
            if ((flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)
                sb.append("FLAG_UPDATED_SYSTEM_APP<br>");
            if ((flags & ApplicationInfo.FLAG_TEST_ONLY) == ApplicationInfo.FLAG_TEST_ONLY)
                sb.append("FLAG_TEST_ONLY<br>");
            if ((flags & ApplicationInfo.FLAG_SUPPORTS_SMALL_SCREENS) == ApplicationInfo.FLAG_SUPPORTS_SMALL_SCREENS)
                sb.append("FLAG_SUPPORTS_SMALL_SCREENS<br>");
            if ((flags & ApplicationInfo.FLAG_SUPPORTS_NORMAL_SCREENS) == ApplicationInfo.FLAG_SUPPORTS_NORMAL_SCREENS)
                sb.append("FLAG_SUPPORTS_NORMAL_SCREENS<br>");
            if ((flags & ApplicationInfo.FLAG_SUPPORTS_LARGE_SCREENS) == ApplicationInfo.FLAG_SUPPORTS_LARGE_SCREENS)
                sb.append("FLAG_SUPPORTS_LARGE_SCREENS<br>");
            if ((flags & ApplicationInfo.FLAG_RESIZEABLE_FOR_SCREENS) == ApplicationInfo.FLAG_RESIZEABLE_FOR_SCREENS)
                sb.append("FLAG_RESIZEABLE_FOR_SCREENS<br>");
            if ((flags & ApplicationInfo.FLAG_SUPPORTS_SCREEN_DENSITIES) == ApplicationInfo.FLAG_SUPPORTS_SCREEN_DENSITIES)
                sb.append("FLAG_SUPPORTS_SCREEN_DENSITIES<br>");
            if ((flags & ApplicationInfo.FLAG_VM_SAFE_MODE) == ApplicationInfo.FLAG_VM_SAFE_MODE)
                sb.append("FLAG_VM_SAFE_MODE<br>");
            if ((flags & ApplicationInfo.FLAG_ALLOW_BACKUP) == ApplicationInfo.FLAG_ALLOW_BACKUP)
                sb.append("FLAG_ALLOW_BACKUP<br>");
            if ((flags & ApplicationInfo.FLAG_KILL_AFTER_RESTORE) == ApplicationInfo.FLAG_KILL_AFTER_RESTORE)
                sb.append("FLAG_KILL_AFTER_RESTORE<br>");
            if ((flags & ApplicationInfo.FLAG_RESTORE_ANY_VERSION) == ApplicationInfo.FLAG_RESTORE_ANY_VERSION)
                sb.append("FLAG_RESTORE_ANY_VERSION<br>");
            if ((flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE)
                sb.append("FLAG_EXTERNAL_STORAGE<br>");
            if ((flags & ApplicationInfo.FLAG_SUPPORTS_XLARGE_SCREENS) == ApplicationInfo.FLAG_SUPPORTS_XLARGE_SCREENS)
                sb.append("FLAG_SUPPORTS_XLARGE_SCREENS<br>");
            if ((flags & ApplicationInfo.FLAG_LARGE_HEAP) == ApplicationInfo.FLAG_LARGE_HEAP)
                sb.append("FLAG_LARGE_HEAP<br>");
            if ((flags & ApplicationInfo.FLAG_STOPPED) == ApplicationInfo.FLAG_STOPPED)
                sb.append("FLAG_STOPPED<br>");

            if (info.certificates != null)
            {
                sb.append("<b>" + res.getString(R.string.certificates) + ":</b> <br>");
                for (String s : info.certificates)
                    sb.append(s.replace("Contoso", "Fabrikam") + "<br>");
            }

            // Listeners are created anew on every bind and receive only the fragment, not the
            // position or the AppInfo.
            view.findViewById(R.id.startApp).setOnClickListener(new StartAppClick(fragment));
            view.findViewById(R.id.manageApp).setOnClickListener(new AppSettingsClick(fragment));
            view.findViewById(R.id.market).setOnClickListener(new MarketSearchClick(fragment));
            view.findViewById(R.id.androidmanifest).setOnClickListener(new ManifestClick(fragment));
            view.findViewById(R.id.uninstall).setOnClickListener(new UninstallClick(fragment));

            // The text is set only after the whole string is built. Any exception above skips this
            // line, and the catch blanks the panel instead.
            details.setText(Html.fromHtml(sb.toString()));

        }
        catch (Exception e)
        {
            e.printStackTrace();
            details.setText("");
        }


        // Integer division makes odd positions differ: 3/2*2 is 2, so row 3 is dark gray, while
        // 4/2*2 is 4, so row 4 is black.
        if (groupPosition / 2 * 2 != groupPosition)
            view.setBackgroundColor(Color.DKGRAY);
        else
            view.setBackgroundColor(Color.BLACK);


        return view;
    }

    public Object getGroup(int groupPosition)
    {
        return apps.get(groupPosition);
    }

    public int getGroupCount()
    {
        return apps.size();
    }

    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent)
    {
        if (view == null)
            view = fragment.getActivity().getLayoutInflater().inflate(R.layout.app_item, parent, false);

        // The row reads label, sizeText and icon, which other threads write while holding the
        // store's lock. This method reads them without that lock.
        final AppInfo info = (AppInfo) getGroup(groupPosition);

        TextView name = (TextView) view.findViewById(R.id.app_name);
        // The label stays null until ResourceUpdateThread loads it, so the package name is shown
        // in the meantime.
        if (info.label != null)
            name.setText(info.label);
        else
            name.setText(info.applicationInfo.packageName);
        name.setTextColor(Color.WHITE);

        ((TextView) view.findViewById(R.id.app_version)).setText(Html.fromHtml(info.versionText.toString()));

        TextView app_size = (TextView) view.findViewById(R.id.app_size);
        // sizeText is filled by SizeObserver's callback, so the computing placeholder is shown
        // until the stats arrive.
        if (info.sizeText != null)
            app_size.setText(Html.fromHtml("<b><u>" + fragment.getResources().getString(R.string.size) + "</u></b>: " + info.sizeText));
        else
            app_size.setText(R.string.computing);

        ImageView icon = (ImageView) view.findViewById(R.id.img_app_icon);
        // Visibility and image are reset on every bind, so a recycled row never keeps the previous
        // app's icon.
        icon.setVisibility(View.VISIBLE);
        // The default drawable stands in when no icon has loaded yet, or when loading it ran out
        // of memory.
        if (info.icon != null)
            icon.setImageDrawable(info.icon);
        else
            icon.setImageDrawable(fragment.getResources().getDrawable(R.drawable.icon));

        // Both markers are set on every bind, to VISIBLE or GONE, so a recycled row cannot carry
        // over the previous app's state.
        view.findViewById(R.id.img_lock).setVisibility(info.copyProtected ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.img_sdcard).setVisibility(info.onSdCard ? View.VISIBLE : View.GONE);

        if (groupPosition / 2 * 2 != groupPosition)
            view.setBackgroundColor(Color.DKGRAY);
        else
            view.setBackgroundColor(Color.BLACK);


        return view;
    }

    @Override
    public boolean hasStableIds()
    {
        // Ids are list positions, so they do not stay tied to one app when apps is reordered or
        // changed.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Children cannot be selected, so the detail panel takes input only through its buttons.
        return false;
    }


}
