/*
 * Builds the rows of an option list, showing a check box for option type 1 and a radio button for
 * type 0, with the option name followed by its remark. toggleOption applies a tap to the shared
 * items list, toggling a type-1 option or making the tapped type-0 option the only checked radio,
 * then refreshes the list; getCheckedOptions collects the options left checked.
 */
package com.hihonor.nps.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hihonor.nps.bean.response.Option;
import com.hihonor.nps.util.ViewLayoutUtils;
import com.hihonor.uikit.watch.hwcheckbox.widget.HwCheckBox;
import com.hihonor.uikit.phone.hwradiobutton.widget.HwRadioButton;
import com.hihonor.uikit.watch.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;

import update.config.ResourceIds;

public class OptionAdapter extends BaseListAdapter<Option> {
    /**
     * option item view
     *
     * @param position position
     * @param convertView convertView
     * @param parent ViewGroup
     * @return View
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            convertView =
                    layoutInflater.inflate(ResourceIds.LayoutRes.option_item, parent, false);
        }
        View headView = findView(convertView, ResourceIds.IdRes.head_view);
        ViewLayoutUtils.setHeaderHeight(parent.getContext(), headView);
        // The header is hidden on the last row only when there are more than two rows, e.g. with 3
        // items position 2 is hidden and with 2 items every header shows. It is set both ways
        // because convertView is reused. INVISIBLE keeps its space.
        if (getCount() > 2 && position == getCount() - 1) {
            headView.setVisibility(View.INVISIBLE);
        } else {
            headView.setVisibility(View.VISIBLE);
        }
        HwTextView name = findView(convertView, ResourceIds.IdRes.option_name);
        HwCheckBox checkBox = findView(convertView, ResourceIds.IdRes.check_box);
        HwRadioButton radioButton = findView(convertView, ResourceIds.IdRes.radio_button);

        Option option = (Option) getItem(position);
        if (option != null) {
            // An option type other than 0 or 1 hides both controls; both controls take the same
            // checked flag.
            checkBox.setVisibility(option.getOptionType() == 1 ? View.VISIBLE : View.GONE);
            radioButton.setVisibility(option.getOptionType() == 0 ? View.VISIBLE : View.GONE);
            checkBox.setChecked(option.isChecked());
            radioButton.setChecked(option.isChecked());
            String optionName = option.getName();
            if (!TextUtils.isEmpty(option.getRemark())) {
                // The remark is appended with no separator.
                optionName = optionName + option.getRemark();
            }
            name.setText(optionName);
        }
        return convertView;
    }

    public List<Option> getCheckedOptions() {
        List<Option> checkedOptions = new ArrayList<>();
        if (items != null) {
            for (Option option : items) {
                if (option.isChecked()) {
                    checkedOptions.add(option);
                }
            }
        }
        return checkedOptions;
    }

    /**
     * Tapping a type-1 option flips it and stops the walk; each type-0 option reached is checked
     * only when it is the tapped one, e.g. tapping index 1 among three radios leaves only index 1
     * checked.
     */
    public void toggleOption(int position) {
        if (position < getCount()) {
            for (int i = 0; i < items.size(); i++) {
                Option option = items.get(i);
                if (option.getOptionType() == 1 && i == position) {
                    option.setChecked(!option.isChecked());
                    break;
                } else if (option.getOptionType() == 0) {
                    option.setChecked(position == i);
                }
            }
        }
        // Refreshes the rows even when the position was out of range and nothing changed.
        notifyDataSetChanged();
    }
}
