/*
 * Feeds a list view with PasswordItem rows, each showing an icon, a title and a content line that
 * may be labelled, masked or hidden. setItems swaps the backing list and refreshes the view.
 * getView inflates a row only when no recycled view is passed in. It caches the row's views in a
 * ChildHolder kept as the row's tag, then binds the item at that position. Items with a null or
 * blank title show defaultTitle, so setDefaultTitle should be called before rows are drawn.
 */
package app.password.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.common.constant.TitleResources;

import ws.cysano.im.ui.passwordmanager.bean.PasswordItem;
import ws.cysano.sentry.R;

public class PasswordChildAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public ArrayList<PasswordItem> items;
    public String defaultTitle;
    public Context context;

    public PasswordChildAdapter(Context context) {
        this.context = context;
        items = new ArrayList<PasswordItem>();
        inflater = LayoutInflater.from(this.context);
    }

    public void setDefaultTitle(String defaultTitle) {
        this.defaultTitle = defaultTitle;
    }

    public String getDefaultTitle() {
        return defaultTitle;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PasswordItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0l;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChildHolder holder = null;
        // A fresh row gets a new ChildHolder, which stores itself as the row's tag in its
        // constructor. A recycled row already carries one, so getTag returns it.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_password_child_manager_item, null);
            holder = new ChildHolder(convertView);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        holder.bindHolder(holder, getItem(position), position);
        return convertView;
    }

    public void setItems(ArrayList<PasswordItem> items) {
        // The caller's list is kept by reference, not copied, so the adapter reads whatever that
        // list holds at draw time.
        this.items = items;
        notifyDataSetChanged();
    }

    private class ChildHolder {
        public ImageView icon;
        public TextView title;
        public TextView content;

        public ChildHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.iv_icon);
            title = (TextView) view.findViewById(R.id.tv_title);
            content = (TextView) view.findViewById(R.id.tv_content);
            view.setTag(this);
        }

        /**
         * Only delegates to the given holder's bind; position is passed along but bind never reads
         * it.
         */
        public void bindHolder(ChildHolder holder, PasswordItem item, int position) {
            holder.bind(item, position);
        }

        public final void bind(PasswordItem item, int position) {

            icon.setBackgroundResource(item.getIconRes(context));

            // A title that is null or only whitespace falls back to defaultTitle. Otherwise a
            // title found as a key in TitleResources' map is replaced by that string resource, and
            // any other title is shown as it is.
            if (item.title != null && !"".equals(item.title.trim())) {
                if (TitleResources.getTitleMap().get(item.title) != null) {
                    title.setText(context.getString(TitleResources.getTitleMap().get(item.title)));
                } else {
                    title.setText(item.title);
                }

            } else {
                title.setText(defaultTitle);
            }

            // The label picked by labelIndex may end in an underscore suffix that chooses the
            // display format.
            String[] contents = item.getFieldLabels(context);

            // A labelIndex below zero or a null content skips the labels and shows "name :
            // content".
            if (item.labelIndex > -1 && item.content != null) {

                // For example, the label "Card_h" splits into ["Card", "h"]. The first part is the
                // shown name and the last part is the format flag, which is compared ignoring
                // case. A label without "_" gives one part and plain "label : content".
                String[] contentStrs = contents[item.labelIndex].split("_");

                if (contentStrs.length > 1) {

                    /**
                     * 格式：名称_..._h，除后四位外用 * 遮盖
                     */
                    if ("h".equalsIgnoreCase(contentStrs[contentStrs.length - 1])) {

                        // Content of four characters or fewer is shown whole, since there is
                        // nothing left to mask.
                        if (item.content.length() <= 4) {
                            content.setText(contentStrs[0] + " : " + item.content);
                        } else {
                            String startStr = item.content.substring(0,
                                    item.content.length() - 4);
                            String endStr = item.content.substring(
                                    item.content.length() - 4, item.content.length());
                            // For example, "12345678" splits into "1234" and "5678", and the first
                            // part becomes "****", giving "Card : ****5678". The regex "." does
                            // not match line terminators, so those stay unmasked.
                            startStr = startStr.replaceAll(".", "*");
                            content.setText(contentStrs[0] + " : " + startStr + endStr);
                        }
                        /**
                         * 格式：名称_..._w，只显示内容
                         */
                    } else if ("w".equalsIgnoreCase(contentStrs[contentStrs.length - 1])) {
                        // The "w" flag shows the content alone, with no label prefix.
                        content.setText(item.content);
                    } else {
                        content.setText(contentStrs[0] + " : " + item.content);
                    }
                } else {
                    content.setText(contentStrs[0] + " : " + item.content);
                }
            } else {
                content.setText(item.name + " : " + item.content);
            }

            //屏蔽掉空白
            if (item.name == null || (item.name.trim().length() == 0) || item.content == null || item.content.trim().length() == 0) {
                content.setVisibility(View.INVISIBLE);
            } else {
                content.setVisibility(View.VISIBLE);
            }
        }
    }
}
