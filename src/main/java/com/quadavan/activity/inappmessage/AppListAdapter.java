/*
 * Shows a list of resolved activities, each row with the activity's icon and label loaded through
 * the package manager. getView reuses recycled rows through a ViewHolder kept in the row's tag,
 * then hands the position to bindView, which fills the row from the list given to the constructor.
 */
package com.quadavan.activity.inappmessage;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavan.R;
import com.quadavan.utils.BKUtilLogger;

import java.util.List;

public class AppListAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so getCount and bindView always read the caller's current
     * list.
     */
    List<ResolveInfo> apps;
    LayoutInflater inflater;
    PackageManager packageManager;

    public AppListAdapter(Context context, List<ResolveInfo> apps) {
        this.apps = apps;
        inflater = LayoutInflater.from(context);
        packageManager = context.getPackageManager();
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so one is inflated and its holder
        // stored as the tag. Otherwise the tag from an earlier inflation is reused, which works
        // only because every row comes from this method.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        bindView(viewHolder, position);
        return convertView;
    }

    private void bindView(ViewHolder viewHolder, int position) {
        String label;
        // setBackground exists only from API 16 (Jelly Bean), so older devices get the same
        // drawable through setBackgroundDrawable. Both branches set the icon as the ImageView's
        // background, not as its image.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            viewHolder.icon.setBackground(apps.get(position).loadIcon(packageManager));
            label = String.valueOf(apps.get(position).loadLabel(packageManager));
            viewHolder.label.setText(label);
            BKUtilLogger.showErrorLog("bk_test", "====" + apps.get(position).loadLabel(packageManager));
        } else {
            viewHolder.icon.setBackgroundDrawable(apps.get(position).loadIcon(packageManager));
            label = String.valueOf(apps.get(position).loadLabel(packageManager));
            viewHolder.label.setText(label);
            BKUtilLogger.showErrorLog("bk_test", "====" + apps.get(position).loadLabel(packageManager));
        }
    }

    private class ViewHolder {
        TextView label;
        ImageView icon;

        ViewHolder(View view) {
            label = (TextView) view.findViewById(R.id.text);
            icon = (ImageView) view.findViewById(R.id.image);
        }
    }
}
