/*
 * Supplies a grid or list with one cell per AppInfo, each showing the app's title and an icon
 * fetched in the background from a URL made by appending the item's icon path to a base URL. Cells
 * are recycled through a ViewHolder kept in a view tag, and each cell also carries its AppInfo
 * under a second tag so a click listener can read it back.
 */
package org.pelvoria.apprater;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.pelvoria.apprater.model.AppInfo;
import org.pelvoria.apprater.model.RaterConfig;
import org.pelvoria.apprater.net.IconLoadTask;
import org.pelvoria.apprater.net.IconLoader;

import java.util.List;

public class AppAdapter extends BaseAdapter {
    /**
     * Held as given, not copied, so any shuffling or trimming must happen before construction;
     * count and positions come straight from it.
     */
    private List<AppInfo> apps;
    private RaterConfig config;
    /**
     * Joined to each icon path by plain concatenation, so any separator must already be in one of
     * the two.
     */
    private String iconBaseUrl;

    public AppAdapter(RaterConfig config, List<AppInfo> dataList, String iconBaseUrl) {
        this.config = config;
        this.apps = dataList;
        this.iconBaseUrl = iconBaseUrl;
    }

    @Override
    public AppInfo getItem(int position) {
        return apps.get(position);
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private class ViewHolder {
        private ImageView icon;
        private TextView title;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(config.getContext()).inflate(R.layout.app_item, parent, false);
            holder.icon = convertView.findViewById(R.id.icon);
            holder.title = convertView.findViewById(R.id.app_title);

            // Stored under an id key rather than the plain tag so the same view can also carry its
            // data under R.id.app_data.
            convertView.setTag(R.id.app_holder, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.app_holder);
        }

        // Reset on every bind, recycled or not, so a click listener reading this tag sees the item
        // now shown, not the one the view held before.
        convertView.setTag(R.id.app_data, getItem(position));
        holder.title.setText(getItem(position).getTitle());
        applyTextColor(holder.title);

        String iconUrl = iconBaseUrl + getItem(position).getIconPath();
        IconLoader loader = IconLoader.forView(config.getContext(), holder.icon);
        loader.setSourcePackage(config.getClass().getPackage().getName());
        // A new load starts on every bind, recycled views included, with the loader bound to this
        // cell's ImageView.
        IconLoadTask.create(loader).execute(iconUrl);

        return convertView;
    }

    private void applyTextColor(TextView view) {
        if (config.getBodyColor() != RaterConfig.NO_COLOR) {
            view.setTextColor(config.getBodyColor());
        }
    }
}
