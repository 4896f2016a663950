/*
 * Fills a bouncing RecyclerView with one flat list of rows: date-bucket headers, rows for scan
 * files and folders or for saved translations, and optional banner rows. Which kind of content it
 * shows depends on whether the host fragment is a ScansFragment. getList rebuilds the list from
 * DBUtils, newest first, and clears the selection. After that, row clicks either change the
 * selection in edit mode or open a detail screen. Each element item stores its own selected flag.
 * selectedItemsCount, headerCount and bannerCount let the menu callbacks tell a partial selection
 * from a full one. The fragment must implement EditMode, and its context must be an AppCompat
 * activity that implements ChangeMenuListener.
 */
package com.peldatec.chinascanandtranslate.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.peldatec.bouncerecyclerview.BounceRecyclerView;
import com.peldatec.chinascanandtranslate.R;
import com.peldatec.chinascanandtranslate.activities.PhotoDetailsActivity;
import com.peldatec.chinascanandtranslate.activities.TranslateActivity;
import com.peldatec.chinascanandtranslate.adapterItems.ScanTextBannerItem;
import com.peldatec.chinascanandtranslate.adapterItems.ScanTextElementItem;
import com.peldatec.chinascanandtranslate.adapterItems.ScanTextElementScanFileItem;
import com.peldatec.chinascanandtranslate.adapterItems.ScanTextElementScanFolderItem;
import com.peldatec.chinascanandtranslate.adapterItems.ScanTextElementScanItem;
import com.peldatec.chinascanandtranslate.adapterItems.ScanTextElementTextItem;
import com.peldatec.chinascanandtranslate.adapterItems.ScanTextHeaderItem;
import com.peldatec.chinascanandtranslate.adapterItems.ScanTextItem;
import com.peldatec.chinascanandtranslate.customview.CustomAdView;
import com.peldatec.chinascanandtranslate.dataBase.DBUtils;
import com.peldatec.chinascanandtranslate.fragments.ScansFragment;
import com.peldatec.chinascanandtranslate.interfaces.ChangeMenuListener;
import com.peldatec.chinascanandtranslate.interfaces.EditMode;
import com.peldatec.chinascanandtranslate.interfaces.SortInterface;
import com.peldatec.chinascanandtranslate.structures.TranslateInfo;
import com.peldatec.chinascanandtranslate.utils.CustomFile;
import com.peldatec.chinascanandtranslate.utils.CustomFolder;
import com.peldatec.chinascanandtranslate.utils.ads.AdsUtils;
import com.peldatec.chinascanandtranslate.utils.purchase.PurchaseStatus;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

public class ScansTextsAdapter extends BounceRecyclerView.BounceRecyclerAdapter<ScansTextsAdapter.ScanTextHolder> {

    /**
     * Ad layouts reported through getCurrentAdType; getItemCount chooses one of them on every
     * call.
     */
    public static final int AD_TYPE_BANNER = 0;
    public static final int AD_TYPE_NATIVE = 1;
    public static final int AD_TYPE_PORTRAIT = 2;

    /**
     * Both start at -1. Because currentCount can never equal -1 afterwards, the first count
     * getItemCount sees, even zero, reaches the listener.
     */
    private int currentAdType = -1;
    private int currentCount = -1;

    /**
     * Age limits for the date buckets in milliseconds: 7 days and 2 days of 86,400,000 ms each.
     */
    private static final int MS_IN_7DAYS = 604800000;
    private static final int MS_IN_2DAYS = 172800000;
    public static final int MS_IN_DAY = 86400000;

    /**
     * Fixed at construction: true for the scans screen, false for the texts screen. It selects the
     * data source, the row height used for banner spacing and the menu resources.
     */
    private final boolean isScans;

    /**
     * View types for element and banner rows. They must not clash with the header view types
     * below, because getItemViewType and onCreateViewHolder switch over both sets in one
     * statement.
     */
    private static final int FILE = 0;
    private static final int FOLDER = 4;

    private static final int BANNER = 7;
    private static final int TEXT = 6;

    /**
     * Header view types, matched in getItemViewType against the header names "1", "2", "3" and "5"
     * that the list builders write.
     */
    public static final int TODAY = 1;
    public static final int YESTERDAY = 2;
    public static final int RECENTLY = 3;
    public static final int DAYS_7 = 5;

    /**
     * Codes passed to changeMenuEnabled, computed by getSelectedItemsType from how many rows are
     * selected and what kinds they are.
     */
    public static final int SELECTED_NONE = 10;
    public static final int SELECTED_FILE = 11;
    public static final int SELECTED_FOLDER = 12;
    public static final int SELECTED_FILE_FOLDER = 13;
    public static final int SELECTED_FILE_FILE = 14;
    public static final int SELECTED_FOLDER_FOLDER = 15;
    public static final int SELECTED_TEXT = 16;
    public static final int SELECTED_TEXT_TEXT = 17;

    /**
     * Counters kept beside items: getItemCount minus headerCount minus bannerCount is the number
     * of selectable rows, which the selection methods compare with selectedItemsCount.
     */
    private int bannerCount = 0;
    private int selectedItemsCount;
    private int headerCount;

    /**
     * Set by calculateBannerPositions: a banner goes at each running index whose remainder modulo
     * bannerPas equals firstBannerPosition.
     */
    private int firstBannerPosition;
    private int bannerPas;

    private final Context context;
    private final Fragment fragment;
    private ArrayList<ScanTextItem> items;
    /**
     * Static, so every adapter instance shares it. It is appended to each Picasso stable key, so
     * changing it through updatePicassoKey makes later binds skip the old cache entries.
     */
    private static long current = System.currentTimeMillis();
    private final CustomAdView customAdView;

    private final ChangeMenuListener changeMenuListener;

    private final Listener listener;

    /**
     * Called whenever getItemCount sees a count different from the one it last reported.
     */
    public interface Listener {
        void itemCountWasChanged(int count);
    }

    /**
     * Reads the context through the EditMode cast and then casts it to ChangeMenuListener, so both
     * interfaces must be in place before getList builds the first list. The listener is stored
     * only after that first build.
     */
    public ScansTextsAdapter(Fragment fragment, Listener listener) {
        this.fragment = fragment;

        isScans = fragment instanceof ScansFragment;

        context = ((EditMode) fragment).getContext();
        changeMenuListener = (ChangeMenuListener) context;

        customAdView = new CustomAdView(context);

        getList();

        this.listener = listener;
    }

    /**
     * Estimates how many rows fit in twice the screen height (1.5 times on tablets) and spaces
     * banners by that many items. Example for a phone in portrait on the scans screen, 1080x2340
     * px: two tiles per row, tile height 1080*4/3/2 = 720, pasRow = 4680/720 + 1 = 7, bannerPas =
     * 7*2 + 1 = 15, first banner at index 1. For texts at density 2.75: row height 154, pasRow =
     * 4680/154 + 1 = 31, bannerPas = 32, firstBannerPosition = 1170/154 - 1 = 6.
     */
    private void calculateBannerPositions(Activity context) {
        final Point point = new Point();
        context.getWindowManager().getDefaultDisplay().getRealSize(point);

        final int itemsOnRowCount = getItemsOnRowCount(context);
        // Phones add one item to the spacing; tablets add none.
        final int oddCounter = context.getResources().getBoolean(R.bool.isTablet) ? 0 : 1;

        final int realDisplayX = point.x;
        final int realDisplayY;

        if (context.getResources().getBoolean(R.bool.isTablet)) {
            realDisplayY = (int) (point.y * 1.5F);
        } else {
            realDisplayY = point.y * 2;
        }

        final int oneItemHeight;
        if (isScans) {
            // A scan tile is taken to be 4/3 as tall as its share of the width. A text row is a
            // fixed 56 dp, converted with the system display density.
            oneItemHeight = realDisplayX * 4 / 3 / itemsOnRowCount;
        } else {
            oneItemHeight = (int) (56 * Resources.getSystem().getDisplayMetrics().density);
        }

        final int pasRow = realDisplayY / oneItemHeight + 1;
        bannerPas = pasRow * (isScans ? itemsOnRowCount : 1) + oddCounter;

        if (isScans) {
            firstBannerPosition = 1;
        } else {
            firstBannerPosition = (point.y / 2) / oneItemHeight - 1;
        }
    }

    /**
     * Column count for the scan grid: 2 in portrait and 3 in landscape on a phone, 3 and 4 on a
     * tablet. Any other orientation value gives 1.
     */
    public static int getItemsOnRowCount(Context context) {
        final int orientation = context.getResources().getConfiguration().orientation;
        final boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);

        final int count;
        if (isTablet && orientation == Configuration.ORIENTATION_PORTRAIT) {
            count = 3;
        } else if (!isTablet && orientation == Configuration.ORIENTATION_PORTRAIT) {
            count = 2;
        } else if (isTablet && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            count = 4;
        } else if (!isTablet && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            count = 3;
        } else {
            count = 1;
        }

        return count;
    }

    /**
     * Returns true, so canAddBanner allows no banner and getItemCount reports AD_TYPE_BANNER.
     */
    private boolean needToIgnoreNative() {
        return true;
    }

    /**
     * Rebuilds items from the database for the screen this adapter serves. Each call also resets
     * the selection and tells the menu that nothing is selected.
     */
    public void getList() {
        if (isScans) {
            getScanList();
        } else {
            getTextsList();
        }
    }

    private void getScanList() {

        calculateBannerPositions((Activity) context);

        items = new ArrayList<>();

        // Each stored file is wrapped as a CustomFile by its absolute path so that files and
        // folders can share one SortInterface array and interleave by date.
        ArrayList<File> files = DBUtils.getAllFiles();
        File[] allFiles = files.toArray(new File[0]);
        ArrayList<CustomFolder> allFolders = DBUtils.getAllFoldersFull();
        ArrayList<SortInterface> all = new ArrayList<>();

        for (File file : allFiles) {
            all.add(new CustomFile(file.getAbsolutePath()));
        }

        all.addAll(allFolders);

        SortInterface[] allForSorting = all.toArray(new SortInterface[0]);
        // Newest first: comparing s2 to s1 reverses the natural order. The header logic depends on
        // this so that each bucket's rows come right after its header.
        Arrays.sort(allForSorting, (s1, s2) -> {
            return Long.compare(s2.getDate(), s1.getDate());
        });

        boolean isToday = false;
        boolean isYesterday = false;
        boolean isDays7 = false;
        boolean isRecently = false;

        // The bound grows with each banner inserted, so every source entry is still reached and i
        // - bannerCount always points at the next unplaced entry. For example, with a banner at i
        // = 1, source entry 1 is read at i = 2.
        bannerCount = 0;
        for (int i = 0; i < (allForSorting.length + bannerCount); i++) {

            if (canAddBanner(i)) {
                items.add(new ScanTextBannerItem());
                bannerCount++;
            } else {
                SortInterface item = allForSorting[i - bannerCount];

                // Age of the entry relative to now. Under one day goes to "1", between one and two
                // days to "2", between two and seven days to "5", and the rest to "3". An age of
                // exactly MS_IN_DAY or MS_IN_2DAYS lies in neither open range and also goes to
                // "3".
                long time = Calendar.getInstance().getTime().getTime();

                long ms = time - item.getDate();
                if (ms < MS_IN_DAY) {
                    // Each bucket header is added only once, at its first entry, with its count
                    // starting at 0.
                    if (!isToday) {
                        isToday = true;
                        items.add(new ScanTextHeaderItem("1", 0));
                    }
                } else if (ms > MS_IN_DAY && ms < MS_IN_2DAYS) {
                    if (!isYesterday) {
                        isYesterday = true;
                        items.add(new ScanTextHeaderItem("2", 0));
                    }
                } else if (ms > MS_IN_2DAYS && ms < MS_IN_7DAYS) {
                    if (!isDays7) {
                        isDays7 = true;
                        items.add(new ScanTextHeaderItem("5", 0));
                    }
                } else {
                    if (!isRecently) {
                        isRecently = true;
                        items.add(new ScanTextHeaderItem("3", 0));
                    }
                }

                // incrementHeader raises the count of the header added last, which is this entry's
                // bucket.
                if (item instanceof CustomFile) {
                    items.add(new ScanTextElementScanFileItem(((CustomFile) item).getAbsolutePath()));
                    incrementHeader();
                } else if (item instanceof CustomFolder) {
                    // A folder whose file list cannot be read is skipped after its stack trace is
                    // printed, and no count is raised. Its bucket header may already be in the
                    // list.
                    try {
                        items.add(new ScanTextElementScanFolderItem(((CustomFolder) item).name, Objects.requireNonNull(DBUtils.getAllFiles(((CustomFolder) item).name)).toArray(new File[0])));
                        incrementHeader();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // New items carry no selection, so the counter restarts; headers are recounted over the
        // finished list.
        selectedItemsCount = 0;
        headerCount = 0;
        for (ScanTextItem i : items) {
            if (i instanceof ScanTextHeaderItem) {
                headerCount++;
            }
        }

        // Redraws everything, then disables the selection actions in the host's menu.
        notifyDataSetChanged();
        changeMenuListener.changeMenuEnabled(SELECTED_NONE);
    }

    /**
     * Built the same way as getScanList, but from saved translations sorted by their date field.
     * Each entry becomes a text row with an empty name.
     */
    private void getTextsList() {

        calculateBannerPositions((Activity) context);

        items = new ArrayList<>();

        ArrayList<TranslateInfo> infoList = DBUtils.getTextsInfo();

        TranslateInfo[] array = infoList.toArray(new TranslateInfo[0]);

        Arrays.sort(array, (s1, s2) -> {
            return Long.compare(s2.date, s1.date);
        });

        boolean isToday = false;
        boolean isYesterday = false;
        boolean isDays7 = false;
        boolean isRecently = false;

        bannerCount = 0;
        for (int i = 0; i < array.length + bannerCount; i++) {
            if (canAddBanner(i)) {
                items.add(new ScanTextBannerItem());
                bannerCount++;
            } else {
                final TranslateInfo info = array[i - bannerCount];
                // Uses System.currentTimeMillis where the scan list reads Calendar; both give the
                // current time in epoch milliseconds.
                long ms = System.currentTimeMillis() - info.date;

                if (ms < MS_IN_DAY) {
                    if (!isToday) {
                        isToday = true;
                        items.add(new ScanTextHeaderItem("1", 0));
                    }
                } else if (ms > MS_IN_DAY && ms < MS_IN_2DAYS) {
                    if (!isYesterday) {
                        isYesterday = true;
                        items.add(new ScanTextHeaderItem("2", 0));
                    }
                } else if (ms > MS_IN_2DAYS && ms < MS_IN_7DAYS) {
                    if (!isDays7) {
                        isDays7 = true;
                        items.add(new ScanTextHeaderItem("5", 0));
                    }
                } else {
                    if (!isRecently) {
                        isRecently = true;
                        items.add(new ScanTextHeaderItem("3", 0));
                    }
                }

                items.add(new ScanTextElementTextItem("", array[i - bannerCount]));
                incrementHeader();
            }
        }

        selectedItemsCount = 0;

        headerCount = 0;
        for (ScanTextItem i : items) {
            if (i instanceof ScanTextHeaderItem) {
                headerCount++;
            }
        }

        notifyDataSetChanged();
        changeMenuListener.changeMenuEnabled(SELECTED_NONE);
    }

    /**
     * Walks back from the end to the nearest header and adds one to its count. For example, with
     * header "1" followed by two rows, adding a third raises the count from 2 to 3. Banner rows in
     * between do not stop the walk.
     */
    private void incrementHeader() {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i) instanceof ScanTextHeaderItem) {
                ((ScanTextHeaderItem) items.get(i)).count++;
                break;
            }
        }
    }

    /**
     * Headers map to their view types by name, other rows by class. Anything unmatched returns -1,
     * which onCreateViewHolder renders with the header layout.
     */
    @Override
    public int getItemViewType(int position) {
        ScanTextItem item = items.get(position);

        if (item instanceof ScanTextHeaderItem) {
            if (((ScanTextHeaderItem) item).name.equals("1")) {
                return TODAY;
            } else if (((ScanTextHeaderItem) item).name.equals("2")) {
                return YESTERDAY;
            } else if (((ScanTextHeaderItem) item).name.equals("3")) {
                return RECENTLY;
            } else if (((ScanTextHeaderItem) item).name.equals("5")) {
                return DAYS_7;
            }
        }

        if (item instanceof ScanTextElementScanFileItem) {
            return FILE;
        } else if (item instanceof ScanTextElementScanFolderItem) {
            return FOLDER;
        } else if ((item instanceof ScanTextElementTextItem)) {
            return TEXT;
        } else if ((item instanceof ScanTextBannerItem)) {
            return BANNER;
        }

        return -1;
    }

    /**
     * One layout per row family. The viewType is passed to the holder so it can attach the right
     * listeners and find the right views.
     */
    @Override
    public ScanTextHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        int layout;

        switch (viewType) {
            case TODAY:
            case YESTERDAY:
            case RECENTLY:
            case DAYS_7:
                layout = R.layout.scans_fragment_header_row;
                return new ScanTextHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false), viewType);
            case FOLDER:
            case FILE:
                layout = R.layout.scans_fragment_image_row;
                return new ScanTextHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false), viewType);
            case TEXT:
                layout = R.layout.texts_fragment_text_row;
                return new ScanTextHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false), viewType);
            case BANNER:
                layout = R.layout.scans_text_banner_row;
                return new ScanTextHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false), viewType);
        }

        return new ScanTextHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.scans_fragment_header_row, parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(ScanTextHolder holder, int position) {

        ScanTextItem item = items.get(position);

        switch (getItemViewType(position)) {
            // In edit mode a header row shows a Select all or Deselect all toggle in the accent
            // colour. Otherwise the same view shows the bucket's row count in half-transparent
            // black.
            case TODAY:
                holder.text.setText(R.string.today);
                holder.selectAllItems.setTextColor(((EditMode) fragment).editMode() ? ((EditMode) fragment).getContext().getResources().getColor(R.color.colorAccent) : Color.parseColor("#80000000"));
                // isAllSelected only looks at rows up to the next header, so the label reflects
                // this bucket alone.
                holder.selectAllItems.setText((((EditMode) fragment).editMode() ? (isAllSelected(position) ? fragment.getString(R.string.deselect_all) : fragment.getString(R.string.select_all)) : ("" + ((ScanTextHeaderItem) item).count)));
                break;
            case YESTERDAY:
                holder.text.setText(R.string.yesterday);
                holder.selectAllItems.setTextColor(((EditMode) fragment).editMode() ? ((EditMode) fragment).getContext().getResources().getColor(R.color.colorAccent) : Color.parseColor("#80000000"));
                holder.selectAllItems.setText((((EditMode) fragment).editMode() ? (isAllSelected(position) ? fragment.getString(R.string.deselect_all) : fragment.getString(R.string.select_all)) : ("" + ((ScanTextHeaderItem) item).count)));
                break;
            case DAYS_7:
                holder.text.setText(R.string.days_7);
                holder.selectAllItems.setTextColor(((EditMode) fragment).editMode() ? ((EditMode) fragment).getContext().getResources().getColor(R.color.colorAccent) : Color.parseColor("#80000000"));
                holder.selectAllItems.setText((((EditMode) fragment).editMode() ? (isAllSelected(position) ? fragment.getString(R.string.deselect_all) : fragment.getString(R.string.select_all)) : ("" + ((ScanTextHeaderItem) item).count)));
                break;
            case RECENTLY:
                holder.text.setText(R.string.recently);
                holder.selectAllItems.setTextColor(((EditMode) fragment).editMode() ? ((EditMode) fragment).getContext().getResources().getColor(R.color.colorAccent) : Color.parseColor("#80000000"));
                holder.selectAllItems.setText((((EditMode) fragment).editMode() ? (isAllSelected(position) ? fragment.getString(R.string.deselect_all) : fragment.getString(R.string.select_all)) : ("" + ((ScanTextHeaderItem) item).count)));
                break;
            case FILE:
                String path = ((ScanTextElementItem) item).name;
                // The stable key includes current, so after updatePicassoKey a file at the same
                // path is loaded again instead of being served from the cache.
                Picasso.get().load(new File(path)).stableKey(path + current).into(holder.image);
                holder.text.setText(new File(path).getName());
                // Files show no count. Outside edit mode the count view and the selection circle
                // are hidden.
                holder.itemCount.setText("");

                // In edit mode the check mark follows isSelected and the circle is shown.
                if (((EditMode) fragment).editMode()) {
                    holder.selectedArrow.setVisibility(((ScanTextElementItem) item).isSelected ? View.VISIBLE : View.GONE);
                    holder.circle.setVisibility(View.VISIBLE);
                } else {
                    holder.itemCount.setVisibility(View.GONE);

                    holder.circle.setVisibility(View.GONE);
                }
                break;
            case FOLDER:
                try {
                    path = ((ScanTextElementItem) item).name;
                    File[] files = ((ScanTextElementScanFolderItem) item).files;
                    // A folder whose scans are gone from the storage shows no picture.
                    Picasso.get().load(files.length > 0 ? files[0] : null).stableKey(path + current).into(holder.image);
                    holder.text.setText(((ScanTextElementItem) item).name);
                    holder.circle.setVisibility(View.VISIBLE);

                    // In edit mode a selected folder replaces its faded count with the check mark.
                    // Outside edit mode the count is fully opaque.
                    if (((EditMode) fragment).editMode()) {

                        holder.itemCount.setVisibility(((ScanTextElementItem) item).isSelected ? View.GONE : View.VISIBLE);
                        holder.itemCount.setAlpha(0.3F);
                        holder.selectedArrow.setVisibility(((ScanTextElementItem) item).isSelected ? View.VISIBLE : View.GONE);
                    } else {
                        holder.itemCount.setAlpha(1F);
                        holder.itemCount.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The count is the number of files captured when the list was built, formatted
                // with English digits whatever the device locale.
                holder.itemCount.setText(String.format(Locale.ENGLISH, "%d", ((ScanTextElementScanFolderItem) item).files.length));
                break;
            case TEXT:

                // Guarded because text comes from findViewById and stays null if the inflated
                // layout has no such view.
                if (holder.text != null) {
                    holder.text.setText(((ScanTextElementTextItem) item).info.name);
                }

                // The pattern comes from a string resource and the device locale formats it; a new
                // formatter is made on each bind.
                SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.data_format_for_default_name), Locale.getDefault());
                holder.date.setText(dateFormat.format(((ScanTextElementTextItem) item).info.date));

                if (((EditMode) fragment).editMode()) {
                    // In edit mode a text row always shows the check icon and swaps its drawable
                    // to mark selection, instead of hiding it.
                    holder.selectedArrow.setImageResource((((ScanTextElementItem) item).isSelected ? R.drawable.ic_check_w2 : R.drawable.ic_check_w1));
                    holder.selectedArrow.setVisibility(View.VISIBLE);

                } else {
                    holder.selectedArrow.setVisibility(View.GONE);
                }

                break;
            case BANNER:
                // The banner row's root view serves as the container. The single customAdView
                // instance is added at the front only if it is not already a child of this
                // container.
                ViewGroup bannerContainer = (ViewGroup) holder.itemView;

                if (AdsUtils.isEnable()) {
                    bannerContainer.addView(AdsUtils.getInstance().getNativeView());
                }

                if (isScans) {
                    if (bannerContainer.indexOfChild(customAdView) == -1) {
                        bannerContainer.addView(customAdView, 0);
                    }
                }
                break;
        }
    }

    /**
     * Call after images change on disk. Rows bound afterwards build new cache keys; visible rows
     * keep their images until they are bound again.
     */
    public static void updatePicassoKey() {
        current = System.currentTimeMillis();
    }

    /**
     * RecyclerView calls this often, so it also refreshes currentAdType and notifies the listener
     * only when the count differs from the last one. The ad type is portrait for an empty list,
     * banner while the last index is at most firstBannerPosition, and native beyond that. The
     * first check overrides all of these while needToIgnoreNative returns true.
     */
    @Override
    public int getItemCount() {
        int count = items.size();

        if (needToIgnoreNative()) {
            currentAdType = AD_TYPE_BANNER;
        } else if (count == 0) {
            currentAdType = AD_TYPE_PORTRAIT;
        } else if ((count - 1) <= firstBannerPosition) {
            currentAdType = AD_TYPE_BANNER;
        } else {
            currentAdType = AD_TYPE_NATIVE;
        }

        if (currentCount != count) {
            currentCount = count;
            listener.itemCountWasChanged(count);
        }

        return count;
    }

    public int getCurrentAdType() {
        return currentAdType;
    }

    /**
     * False for premium users. Otherwise true at firstBannerPosition, firstBannerPosition +
     * bannerPas and so on; for a spacing of 15 that is indices 1, 16, 31.
     */
    private boolean canAddBanner(int currentPosition) {
        return !needToIgnoreNative() && !PurchaseStatus.isPremiumVersion(context) && ((currentPosition % bannerPas) == firstBannerPosition);
    }

    /**
     * Marks every element row, computes the count arithmetically rather than by counting, and
     * switches to the all-selected menu.
     */
    public void selectAll() {
        for (int i = 0; i < getItemCount(); i++) {
            if (items.get(i) instanceof ScanTextElementItem) {
                ((ScanTextElementItem) items.get(i)).isSelected = true;
            }
        }
        selectedItemsCount = getItemCount() - headerCount - bannerCount;
        notifyDataSetChanged();
        if (isScans) {
            changeMenuListener.changeMenu(context.getString(R.string.isSelected) + selectedItemsCount, R.menu.scans_menu_edit_mode_all);
        } else {
            changeMenuListener.changeMenu(context.getString(R.string.isSelected) + selectedItemsCount, R.menu.text_menu_edit_mode_all);
        }
        changeMenuListener.changeMenuEnabled(getSelectedItemsType());
    }

    /**
     * Clears every element row and switches to the partial-selection menu with a counter of zero.
     */
    public void deselectAll() {
        for (int i = 0; i < getItemCount(); i++) {
            if (items.get(i) instanceof ScanTextElementItem) {
                ((ScanTextElementItem) items.get(i)).isSelected = false;
            }
        }
        selectedItemsCount = 0;
        notifyDataSetChanged();
        if (isScans) {
            changeMenuListener.changeMenu(context.getString(R.string.isSelected) + selectedItemsCount, R.menu.scans_menu_edit_mode_not_all);
        } else {
            changeMenuListener.changeMenu(context.getString(R.string.isSelected) + selectedItemsCount, R.menu.text_menu_edit_mode_not_all);
        }
        changeMenuListener.changeMenuEnabled(getSelectedItemsType());
    }

    /**
     * Only sets the action bar title to the counter. It is used where the menu itself need not
     * change.
     */
    private void changeToolbarCounter() {
        final ActionBar toolbar = ((AppCompatActivity) context).getSupportActionBar();
        if (toolbar != null) {
            toolbar.setTitle(context.getString(R.string.isSelected) + selectedItemsCount);
        }
    }

    /**
     * Toggles one bucket: if every row under the header is selected, all are cleared; otherwise
     * all are selected. Only rows that actually change move the counter. For example, three rows
     * with one selected give selected = true, two rows flip, and selectedItemsCount rises by 2.
     */
    private void selectAllForHeader(int headerPosition) {
        int selectionMod = 0;
        boolean selected = !isAllSelected(headerPosition);
        for (int i = headerPosition + 1; i < items.size(); i++) {

            if (items.get(i) instanceof ScanTextHeaderItem) {
                break;
            }
            if ((items.get(i) instanceof ScanTextElementItem) && ((ScanTextElementItem) items.get(i)).isSelected != selected) {
                ((ScanTextElementItem) items.get(i)).isSelected = selected;
                selectionMod += (selected ? 1 : -1);
            }
        }

        selectedItemsCount += selectionMod;

        notifyDataSetChanged();

        // Picks the full or the partial menu by comparing the counter with the number of
        // selectable rows.
        if (selectedItemsCount == getItemCount() - headerCount - bannerCount) {
            if (isScans) {
                changeMenuListener.changeMenu(context.getString(R.string.isSelected) + selectedItemsCount, R.menu.scans_menu_edit_mode_all);
            } else {
                changeMenuListener.changeMenu(context.getString(R.string.isSelected) + selectedItemsCount, R.menu.text_menu_edit_mode_all);
            }
        } else {
            if (isScans) {
                changeMenuListener.changeMenu(context.getString(R.string.isSelected) + selectedItemsCount, R.menu.scans_menu_edit_mode_not_all);
            } else {
                changeMenuListener.changeMenu(context.getString(R.string.isSelected) + selectedItemsCount, R.menu.text_menu_edit_mode_not_all);
            }
        }

        changeMenuListener.changeMenuEnabled(getSelectedItemsType());
    }

    /**
     * Maps the current selection to a SELECTED_ code. On the texts screen it only tells one row
     * from several. On the scans screen it also tells files, folders and mixes apart. Rows of any
     * other class end at SELECTED_NONE.
     */
    private int getSelectedItemsType() {
        ArrayList<ScanTextElementItem> selected = getSelectedItems();

        if (selected.size() == 0) {
            return SELECTED_NONE;
        }

        if (!isScans) {
            if (selected.size() == 1) {
                return SELECTED_TEXT;
            } else {
                return SELECTED_TEXT_TEXT;
            }
        }

        if (selected.size() == 1) {
            if (selected.get(0) instanceof ScanTextElementScanFileItem) {
                return SELECTED_FILE;
            } else if (selected.get(0) instanceof ScanTextElementScanFolderItem) {
                return SELECTED_FOLDER;
            }
        } else {
            boolean haveFile = false;
            boolean haveFolder = false;
            for (ScanTextElementItem item : selected) {
                if (item instanceof ScanTextElementScanFileItem) {
                    haveFile = true;
                } else if (item instanceof ScanTextElementScanFolderItem) {
                    haveFolder = true;
                }
            }

            if (haveFile && haveFolder) {
                return SELECTED_FILE_FOLDER;
            } else if (haveFile) {
                return SELECTED_FILE_FILE;
            } else if (haveFolder) {
                return SELECTED_FOLDER_FOLDER;
            }
        }
        return SELECTED_NONE;
    }

    /**
     * Builds a new list of the selected element rows in display order; callers get the row objects
     * themselves.
     */
    public ArrayList<ScanTextElementItem> getSelectedItems() {
        ArrayList<ScanTextElementItem> selectedList = new ArrayList<>();
        for (ScanTextItem item : items) {
            if (item instanceof ScanTextElementItem) {
                if (((ScanTextElementItem) item).isSelected) {
                    selectedList.add((ScanTextElementItem) item);
                }
            }
        }
        return selectedList;
    }

    /**
     * Scans from the row after the header to the next header or the end of the list, passing over
     * banner rows. A header with no rows below it counts as all selected.
     */
    private boolean isAllSelected(int headerPosition) {
        boolean result = true;
        for (int i = headerPosition + 1; i < items.size(); i++) {
            if (items.get(i) instanceof ScanTextElementItem) {
                if (!((ScanTextElementItem) items.get(i)).isSelected) {
                    result = false;
                }
            } else if (items.get(i) instanceof ScanTextHeaderItem) {
                break;
            }
        }
        return result;
    }

    /**
     * Selects one row and raises the counter. Reaching the selectable total switches to the
     * all-selected menu; otherwise only the title changes. A position that is not an element row
     * only triggers a redraw.
     */
    private void selectItem(int position) {
        ScanTextItem item = items.get(position);

        if (item instanceof ScanTextElementItem) {
            ((ScanTextElementItem) item).isSelected = true;
            selectedItemsCount++;
            if (selectedItemsCount == getItemCount() - headerCount - bannerCount) {
                if (isScans) {
                    changeMenuListener.changeMenu(context.getString(R.string.isSelected) + selectedItemsCount, R.menu.scans_menu_edit_mode_all);
                } else {
                    changeMenuListener.changeMenu(context.getString(R.string.isSelected) + selectedItemsCount, R.menu.text_menu_edit_mode_all);
                }
            } else {
                changeToolbarCounter();
            }
            changeMenuListener.changeMenuEnabled(getSelectedItemsType());
        }
        notifyDataSetChanged();
    }

    /**
     * Always switches to the partial-selection menu, because at least one row is now unselected.
     */
    private void deSelectItem(int position) {
        ScanTextItem item = items.get(position);

        if (item instanceof ScanTextElementItem) {
            ((ScanTextElementItem) item).isSelected = false;
            selectedItemsCount--;
            if (isScans) {
                changeMenuListener.changeMenu(context.getString(R.string.isSelected) + selectedItemsCount, R.menu.scans_menu_edit_mode_not_all);
            } else {
                changeMenuListener.changeMenu(context.getString(R.string.isSelected) + selectedItemsCount, R.menu.text_menu_edit_mode_not_all);
            }
            changeMenuListener.changeMenuEnabled(getSelectedItemsType());
        }
        notifyDataSetChanged();
    }

    /**
     * Holds every view that any row layout might contain. A lookup that a layout lacks leaves its
     * field null, so each bind branch touches only the fields of its own row type.
     */
    public class ScanTextHolder extends BounceRecyclerView.BounceRecyclerHolder implements View.OnLongClickListener, View.OnClickListener {

        ImageView image;
        TextView text;
        TextView itemCount;
        ImageView selectedArrow;
        LinearLayout circle;
        TextView selectAllItems;
        TextView date;

        ScanTextHolder(View view, int viewType) {
            super(view);
            image = view.findViewById(R.id.scans_fragment_image);
            text = view.findViewById(R.id.scans_fragment_file_name);
            itemCount = view.findViewById(R.id.scans_fragment_file_count);
            selectedArrow = view.findViewById(R.id.scans_fragment_select_arrow);
            circle = view.findViewById(R.id.scans_fragment_circle);
            selectAllItems = view.findViewById(R.id.scans_fragment_items_select_all);

            // Banner rows take no clicks. Header rows take clicks (the bucket toggle in edit mode)
            // but no long clicks. Element rows take both.
            if (viewType != BANNER) {
                view.setOnClickListener(this);
                if (viewType != RECENTLY && viewType != TODAY && viewType != DAYS_7 && viewType != YESTERDAY) {
                    view.setOnLongClickListener(this);
                }
            }

            // The text row layout uses its own id for the name, so text is looked up again; date
            // exists only in that layout.
            if (viewType == FILE || viewType == FOLDER) {
                text = view.findViewById(R.id.scans_fragment_file_name);
            } else if (viewType == TEXT) {
                text = view.findViewById(R.id.texts_fragment_text_name);
                date = view.findViewById(R.id.texts_fragment_text_date);
            }
        }

        /**
         * A long press outside edit mode turns edit mode on and selects the pressed row. Returning
         * true consumes the press so that onClick does not fire as well. In edit mode a long press
         * does nothing more.
         */
        @Override
        public boolean onLongClick(View v) {
            if (!((EditMode) fragment).editMode()) {
                int position = getAbsoluteAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    ((EditMode) fragment).openEditMode();
                    selectItem(position);
                }
            }

            return true;
        }

        @Override
        public void onClick(View view) {
            // The position can be NO_POSITION while the list is changing; such clicks are ignored.
            int position = getAbsoluteAdapterPosition();

            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            ScanTextItem item = items.get(position);

            if (((EditMode) fragment).editMode()) {
                if (item instanceof ScanTextHeaderItem) {
                    selectAllForHeader(position);
                } else if (item instanceof ScanTextElementItem) {
                    if (((ScanTextElementItem) item).isSelected) {
                        deSelectItem(position);
                    } else {
                        selectItem(position);
                    }
                    // Updates the title after the toggle. After a deselection this follows the
                    // menu change deSelectItem has already made.
                    changeToolbarCounter();
                }
            } else {
                // Outside edit mode a text row opens TranslateActivity by its database id, and a
                // scan row opens PhotoDetailsActivity with its image paths. Both go through the
                // fragment with request code 666, so the fragment's result handler receives the
                // outcome.
                if (item instanceof ScanTextElementTextItem) {
                    Intent intent = new Intent(context, TranslateActivity.class);
                    intent.putExtra("databaseId", ((ScanTextElementTextItem) items.get(position)).info.getDatabaseId());
                    fragment.startActivityForResult(intent, 666);
                } else if (item instanceof ScanTextElementScanItem) {
                    Intent intent = new Intent(context, PhotoDetailsActivity.class);
                    ArrayList<String> paths = new ArrayList<>();
                    if (item instanceof ScanTextElementScanFileItem) {
                        paths.add(((ScanTextElementScanFileItem) item).name);
                        intent.putExtra("is_file_key", true);
                    } else if (item instanceof ScanTextElementScanFolderItem) {
                        File[] files = ((ScanTextElementScanFolderItem) item).files;
                        for (File file : files) {
                            paths.add(file.getAbsolutePath());
                        }
                    }

                    // A folder with no files has nothing to show, so no activity is started.
                    if (paths.size() != 0) {
                        intent.putExtra("name_key", ((ScanTextElementItem) item).name);
                        intent.putExtra("paths", paths.toArray(new String[0]));
                        fragment.startActivityForResult(intent, 666);
                    }
                }
            }
        }
    }
}
