/*
 * Lists the regions known to the device's locales that have a dialing code, sorted by display
 * name, and returns the tapped region to the activity that started it. The caller's regionCode
 * extra marks the current region, which is flagged in the list and scrolled into view.
 * onPositionSelected, the PositionCallback method, turns a list position into the regionCode,
 * regionPhoneCode and regionName extras that EnterPhoneActivity reads, and finishes with
 * RESULT_OK.
 */
package me.velvilio.velvilio.ui.welcome.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import net.sourceforge.pinyin4j.PinyinHelper;

import app.news.list.NewsItemDecoration;
import app.news.list.PositionCallback;
import app.ui.base.BaseActivity;

import ui.regions.Region;
import ui.regions.RegionAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import me.velvilio.velvilio.R;

public class RegionCodePickerActivity extends BaseActivity.ToolbarActivity implements PositionCallback {
    public List<Region> regions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_modal_recycler_view);
        initToolbar();
        setTitleRes(R.string._ProfileSettings_Regions);

        regions = new ArrayList<>();
        List<String> regionNames = new ArrayList<>();
        String selectedRegionCode = getIntent().getStringExtra("regionCode");

        // Many locales share a country, so regionNames keeps one entry per code. Language-only
        // locales have an empty country, for which the dialing code is 0, so they are skipped.
        for(Locale locale: Locale.getAvailableLocales()) {
            String regionCode = locale.getCountry();
            int phoneCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(regionCode);
            if(!regionNames.contains(regionCode) && phoneCode != 0) {
                // Marked as selected only when it equals the caller's code; a missing extra marks
                // nothing.
                regions.add(new Region(regionCode, phoneCode, locale.getDisplayCountry(), regionCode.equals(selectedRegionCode)));
                regionNames.add(regionCode);
            }
        }

        // Entries with an empty display name sort first. When either first letter is a Chinese character, both
        // names are replaced by the pinyin of their first letter, so the pair is compared only by those
        // results.
        Collections.sort(regions, (region1, region2) -> {
            String name1 = region1.displayName;
            String name2 = region2.displayName;

            boolean empty1 = TextUtils.isEmpty(name1);
            boolean empty2 = TextUtils.isEmpty(name2);

            if (empty1) {
                return empty2 ? 0 : -1;
            } else if (empty2) {
                return empty1 ? 0 : 1;
            }

            // Both names are non-empty here, so reading the first character is valid.
            char c1 = name1.charAt(0);
            char c2 = name2.charAt(0);

            if (PinyinHelper.toHanyuPinyinStringArray(c1) != null || PinyinHelper.toHanyuPinyinStringArray(c2) != null) {
                name1 = toPinyin(c1);
                name2 = toPinyin(c2);
            }

            // Without Chinese first letters, the whole names are compared ignoring case. Example:
            // "france" against "Finland" differs at 'r' and 'i', so Finland sorts first.
            return name1.compareToIgnoreCase(name2);
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Orientation 1 is vertical, without reversed layout.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));
        RegionAdapter adapter = new RegionAdapter(this);
        recyclerView.addItemDecoration(new NewsItemDecoration.VerticalSpacingDecoration(1.0f));
        recyclerView.setAdapter(adapter);

        // The list and its count are set before notifyDataSetChanged so the adapter redraws with
        // every region.
        adapter.regions = this.regions;
        adapter.itemCount= this.regions.size();
        adapter.notifyDataSetChanged();

        // Scrolls to the first flagged region, if any, so the current choice is visible on open.
        for(int i = 0; i < regions.size(); i++) {
            if(regions.get(i).selected) {
                recyclerView.getLayoutManager().scrollToPosition(i);
                break;
            }
        }
    }

    /** The first pinyin reading of a Chinese character, or the character itself. */
    public static String toPinyin(char c) {
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
        return pinyin != null ? pinyin[0] : String.valueOf(c);
    }

    @Override
    public void onPositionSelected(int position) {
        Intent data = new Intent();

        // These extra keys are the ones onActivityResult in EnterPhoneActivity reads.
        data.putExtra("regionCode", regions.get(position).name);
        data.putExtra("regionPhoneCode", regions.get(position).phoneCode);
        data.putExtra("regionName", regions.get(position).displayName);

        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
