/*
 * Lists saved scans, both single files and folders, in a grid with full-width date headers. In
 * edit mode the selection can be renamed, deleted, grouped into a new folder or split out of its
 * folders. Menu ids arrive through menuClick; the host must implement ChangeMenuListener and is
 * also cast to AppCompatActivity. Each data-changing action ends in closeEditMode, which resets
 * the title and menu and calls the adapter's getList. The adapter reports its size through
 * itemCountWasChanged, and when its ad type differs from the last one seen, onTypeChanged switches
 * AdsUtils between banner and native modes and attaches the matching view.
 */
package com.peldatec.chinascanandtranslate.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.peldatec.chinascanandtranslate.R;
import com.peldatec.chinascanandtranslate.adapterItems.ScanTextElementItem;
import com.peldatec.chinascanandtranslate.adapterItems.ScanTextElementScanFileItem;
import com.peldatec.chinascanandtranslate.adapterItems.ScanTextElementScanFolderItem;
import com.peldatec.chinascanandtranslate.adapters.ScansTextsAdapter;
import com.peldatec.chinascanandtranslate.dataBase.DBUtils;
import com.peldatec.chinascanandtranslate.interfaces.ChangeMenuListener;
import com.peldatec.chinascanandtranslate.interfaces.EditMode;
import com.peldatec.chinascanandtranslate.interfaces.MenuClickListener;
import com.peldatec.chinascanandtranslate.interfaces.OnBackPressedInterface;
import com.peldatec.chinascanandtranslate.utils.AlertUtils;
import com.peldatec.chinascanandtranslate.utils.ads.AdsUtils;
import com.peldatec.chinascanandtranslate.utils.ads.interfaces.AdsInterface;

import darthkilersprojects.com.log.L;

import java.io.File;
import java.util.ArrayList;

//FileRenamedInterface - interface for alert rename file/folder
public class ScansFragment extends Fragment implements OnBackPressedInterface, MenuClickListener, AlertUtils.FileRenamedInterface, EditMode, ScansTextsAdapter.Listener, AdsInterface {

    private RecyclerView mRecyclerView;

    /**
     * adContainer holds the banner and adPortraitContainer the portrait native view. Each receives
     * at most one child.
     */
    private FrameLayout adContainer, adPortraitContainer;

    private boolean editMode = false;

    public Context context;

    ScansTextsAdapter mAdapter;

    /**
     * Last ad type passed on from itemCountWasChanged. It starts at -1, so the first report
     * switches ads unless the adapter also reports -1.
     */
    private int currentAdType = -1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(context, R.layout.fragment_scans, null);

        mRecyclerView = view.findViewById(R.id.scans_fragment_recycler_view);
        adContainer = view.findViewById(R.id.adContainer);
        adPortraitContainer = view.findViewById(R.id.adPortraitContainer);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Builds the layout manager and adapter on a background thread and attaches them through
        // runOnUiThread. Until then mAdapter is null, which is why later methods check it.
        new Thread(() -> {

            SimpleItemAnimator itemAnimator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();

            if (itemAnimator != null)
                itemAnimator.setSupportsChangeAnimations(false);

            int itemsOnRow = ScansTextsAdapter.getItemsOnRowCount(context);

            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), itemsOnRow);


            // full-width rows for view types 1, 2, 3 and 5
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // mAdapter is assigned before the UI-thread block attaches this manager, so it
                    // is set whenever the lookup runs.
                    int viewType = mAdapter.getItemViewType(position);
                    // With 3 items per row, a date header spans all 3 columns and any other type
                    // takes 1.
                    if (viewType == ScansTextsAdapter.TODAY || viewType == ScansTextsAdapter.YESTERDAY
                            || viewType == ScansTextsAdapter.RECENTLY || viewType == ScansTextsAdapter.DAYS_7) {
                        return itemsOnRow;
                    }

                    return 1;
                }
            });

            mAdapter = new ScansTextsAdapter(this, this);
            ((AppCompatActivity) context).runOnUiThread(() -> {
                mRecyclerView.setLayoutManager(layoutManager);
                mRecyclerView.setAdapter(mAdapter);
            });
        }).start();

        ((ChangeMenuListener) context).changeMenu(getString(R.string.scans), R.menu.scans_menu);

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume leaves edit mode and resets the title and menu, even when edit mode was not
        // active.
        closeEditMode();

        if (AdsUtils.isEnable()) {
            adWasInitializedOrRemoved(true);
        }
        else{
            AdsUtils.setAdsInterface(this);
        }

    }

    @Override
    public void onPause() {
        // Unlike onResume, onPause closes edit mode only when it is active.
        if (editMode)
            closeEditMode();
        super.onPause();

        AlertUtils.dismissAlerts();

        AdsUtils.setAdsInterface(null);
        if (AdsUtils.isEnable())
            AdsUtils.getInstance().onPause(context.getApplicationContext());
    }

    @Override
    public int onBack() {
        // Back while editing only closes edit mode and returns CLOSE_EDIT_MODE; otherwise it returns
        // CLOSE_FRAGMENT.
        if (editMode) {
            closeEditMode();
            return CLOSE_EDIT_MODE;
        }
        return CLOSE_FRAGMENT;
    }

    @Override
    public boolean editMode() {
        return editMode;
    }

    @Override
    public void openEditMode() {

        // The title starts at a count of 0 with the not-all menu; mAdapter may not be created yet.
        editMode = true;

        ((ChangeMenuListener) context).changeMenu(getString(R.string.isSelected) + " 0", R.menu.scans_menu_edit_mode_not_all);

        if (mAdapter != null)
            mAdapter.getList();

    }

    private void closeEditMode() {
        editMode = false;
        ((ChangeMenuListener) context).changeMenu(getString(R.string.scans), R.menu.scans_menu);
        if (mAdapter != null)
            mAdapter.getList();
    }

    /**
     * Requires at least one selected item, because get(0) throws on an empty list. Edit mode
     * closes later, through fileRenamed.
     */
    private void rename() {


        ArrayList<ScanTextElementItem> list = mAdapter.getSelectedItems();

        ScanTextElementItem selected = list.get(0);

        AlertUtils.showRenameAlert(context, selected instanceof ScanTextElementScanFolderItem, -1, selected.name, this);

    }

    private void delete() {

        // The selection is read inside the confirm callback, so after the user confirms rather
        // than when the alert opens.
        AlertUtils.showDeleteAlert(context, () -> {
            ArrayList<ScanTextElementItem> list = mAdapter.getSelectedItems();
            for (ScanTextElementItem item : list) {
                if (item instanceof ScanTextElementScanFileItem) {
                    DBUtils.removeImage(item.name);

                    try {
                        // For a file item, name holds its path, used both as the database key and
                        // for the File. The delete result is only logged.
                        L.show("" + new File(item.name).delete());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (item instanceof ScanTextElementScanFolderItem) {
                    // For a folder, every member file is removed from the database and then from
                    // disk.
                    DBUtils.removeImages(((ScanTextElementScanFolderItem) item).files);
                    for (File file : ((ScanTextElementScanFolderItem) item).files) {
                        L.show("" + file.delete());
                    }
                }
            }

            closeEditMode();
        });

    }

    /**
     * For each selected folder, each of its files is passed on its own to the single-argument
     * setFolder, and deleteEmptyFolders runs afterwards. Selected single files are skipped.
     */
    private void reCombine() {

        ArrayList<ScanTextElementItem> list = mAdapter.getSelectedItems();

        for (ScanTextElementItem item : list) {
            if (item instanceof ScanTextElementScanFolderItem)
                for (File f : ((ScanTextElementScanFolderItem) item).files) {
                    DBUtils.setFolder(new ArrayList<String>() {{
                        add(f.getAbsolutePath());
                    }});
                }
        }

        DBUtils.deleteEmptyFolders();

        closeEditMode();
    }

    /**
     * Saves a new folder named by DBUtils.getFolderName and moves the selection into it. For
     * example, one file plus a folder of 3 files gives two setFolder calls, with 1 path and then 3
     * paths, followed by deleteEmptyFolders.
     */
    private void combine() {
        ArrayList<ScanTextElementItem> list = mAdapter.getSelectedItems();

        String dateFolder = DBUtils.getFolderName(context);

        DBUtils.saveFolder(dateFolder, -1);

        for (ScanTextElementItem item : list) {
            if (item instanceof ScanTextElementScanFileItem) {
                DBUtils.setFolder(dateFolder, new ArrayList<String>() {{
                    add(item.name);
                }});
            } else if (item instanceof ScanTextElementScanFolderItem) {

                ArrayList<String> paths = new ArrayList<>();

                for (File f : ((ScanTextElementScanFolderItem) item).files) {
                    paths.add(f.getAbsolutePath());
                }

                DBUtils.setFolder(dateFolder, paths);

            }
        }

        DBUtils.deleteEmptyFolders();

        closeEditMode();

    }

    private void selectAll() {
        mAdapter.selectAll();
    }

    private void deSelectAll() {
        mAdapter.deselectAll();
    }

    @Override
    public void menuClick(int itemID) {

        // Ids not listed here are ignored.
        switch (itemID) {
            case R.id.scans_deselect_all:
                deSelectAll();
                break;
            case R.id.scans_edit_mode:
                openEditMode();
                break;
            case R.id.scans_menu_combine:
                combine();
                break;
            case R.id.scans_menu_delete:
                delete();
                break;
            case R.id.scans_menu_recombine:
                reCombine();
                break;
            case R.id.scans_menu_rename:
                rename();
                break;
            case R.id.scans_select_all:
                selectAll();
                break;
        }

    }

    @Override
    public void fileRenamed(String oldName) {
        closeEditMode();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes the adapter's Picasso key after any activity result, whatever the request or
        // result code.
        ScansTextsAdapter.updatePicassoKey();
    }

    /**
     * Does nothing while ads are disabled. The banner type adds the banner to adContainer, the
     * small native type only switches mode, and any other value uses the portrait native view. The
     * child-count checks stop repeated calls from adding a second view.
     */
    public void onTypeChanged(int holderType){
        if (AdsUtils.isEnable()) {
            AdsUtils adsUtils = AdsUtils.getInstance();
            Context appContext = context.getApplicationContext();

            switch (holderType){
                case ScansTextsAdapter.AD_TYPE_BANNER:
                    adsUtils.switchToBannerMode(appContext);
                    if (adContainer.getChildCount() == 0)
                        adContainer.addView(adsUtils.getBannerView(this::requireActivity));
                    break;
                case ScansTextsAdapter.AD_TYPE_NATIVE:
                    adsUtils.switchToNativeMode(appContext, AdsUtils.NATIVE_TYPE_SMALL_PORTRAIT);
                    break;

                default:
                    adsUtils.switchToNativeMode(appContext, AdsUtils.NATIVE_TYPE_PORTRAIT);
                    if (adPortraitContainer.getChildCount() == 0)
                        adPortraitContainer.addView(adsUtils.getNativeView());
            }

            adsUtils.onResume(appContext);
        }
    }

    @Override
    public void adWasInitializedOrRemoved(boolean wasInitialized) {
        if (wasInitialized) {
            if (mAdapter != null) {
                // Uses the adapter's current type directly, without updating currentAdType.
                onTypeChanged(mAdapter.getCurrentAdType());
            }
        }
    }

    @Override
    public void itemCountWasChanged(int count) {
        if (mAdapter != null){
            int currentAdType = mAdapter.getCurrentAdType();
            // Only a change of type calls onTypeChanged. Counts of 4 and then 5 with the same type
            // do nothing here.
            if (this.currentAdType != currentAdType) {
                this.currentAdType = currentAdType;
                onTypeChanged(this.currentAdType);
            }
        }
        // An empty list hides the grid with INVISIBLE, which keeps its layout space.
        mRecyclerView.setVisibility(count == 0 ? View.INVISIBLE : View.VISIBLE);
    }

}
