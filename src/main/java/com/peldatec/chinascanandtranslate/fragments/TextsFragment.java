/*
 * Shows the saved scan texts in a list with a selectable edit mode, and places a banner or native
 * ad next to it according to the type the list adapter reports. The adapter is built on a worker
 * thread and attached on the UI thread, so the paths that may touch mAdapter before then check it
 * for null. Menu taps arrive through menuClick and route to select, deselect, edit mode, delete
 * and rename actions, while edit mode changes swap the host's title and menu through
 * ChangeMenuListener. The adapter calls back through itemCountWasChanged, which applies a new ad
 * type only when it differs from the last one applied.
 */
package com.peldatec.chinascanandtranslate.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.peldatec.chinascanandtranslate.R;
import com.peldatec.chinascanandtranslate.adapterItems.ScanTextElementItem;
import com.peldatec.chinascanandtranslate.adapterItems.ScanTextElementTextItem;
import com.peldatec.chinascanandtranslate.adapters.ScansTextsAdapter;
import com.peldatec.chinascanandtranslate.dataBase.DBUtils;
import com.peldatec.chinascanandtranslate.interfaces.ChangeMenuListener;
import com.peldatec.chinascanandtranslate.interfaces.EditMode;
import com.peldatec.chinascanandtranslate.interfaces.MenuClickListener;
import com.peldatec.chinascanandtranslate.interfaces.OnBackPressedInterface;
import com.peldatec.chinascanandtranslate.structures.TranslateInfo;
import com.peldatec.chinascanandtranslate.utils.AlertUtils;
import com.peldatec.chinascanandtranslate.utils.ads.AdsUtils;
import com.peldatec.chinascanandtranslate.utils.ads.interfaces.AdsInterface;

import java.util.ArrayList;

public class TextsFragment extends Fragment implements OnBackPressedInterface, MenuClickListener, AlertUtils.FileRenamedInterface,
        EditMode, ScansTextsAdapter.Listener, AdsInterface {

    /**
     * Set in onAttach and used by onCreateView to inflate the layout, so it is only valid after
     * attachment; the host is cast to ChangeMenuListener and AppCompatActivity, so it must be
     * both.
     */
    public Context context;
    private RecyclerView mRecyclerView;

    //true - список в режиме редактора
    private boolean editMode = false;
    private ScansTextsAdapter mAdapter;
    private FrameLayout adContainer;
    private FrameLayout adPortraitContainer;
    /**
     * Last ad type passed to onTypeChanged from itemCountWasChanged; -1 means none has been
     * applied yet.
     */
    private int currentAdType = -1;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = View.inflate(this.context, R.layout.fragment_texts, null);

        mRecyclerView = contentView.findViewById(R.id.texts_fragment_recycler_view);

        adContainer = contentView.findViewById(R.id.adContainer);
        adPortraitContainer = contentView.findViewById(R.id.adPortraitContainer);

        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is constructed off the main thread and only setLayoutManager and setAdapter
        // are posted back to the UI thread, so mAdapter can still be null for a short while after
        // this method returns.
        new Thread(() -> {
            /*Отключение анимации обновления*/
            SimpleItemAnimator animator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
            // With change animations off, a row rebound by a change notification is redrawn in
            // place instead of cross-fading.
            if (animator != null)
                animator.setSupportsChangeAnimations(false);

            LinearLayoutManager layoutManager = new LinearLayoutManager(context);

            //Создание адаптера для списка текстов
            mAdapter = new ScansTextsAdapter(this, this);
            ((AppCompatActivity) this.context).runOnUiThread(() -> {
                mRecyclerView.setLayoutManager(layoutManager);
                mRecyclerView.setAdapter(mAdapter);
            });
        }).start();

        ((ChangeMenuListener) context).changeMenu(getString(R.string.results), R.menu.text_menu);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts outside edit mode, and closeEditMode also puts back the results title
        // and text_menu.
        closeEditMode();

        // With ads already enabled the ad layout is applied at once; otherwise the fragment
        // registers itself so adWasInitializedOrRemoved is called later.
        if (AdsUtils.isEnable()) {
            adWasInitializedOrRemoved(true);
        } else {
            AdsUtils.setAdsInterface(this);
        }
    }

    @Override
    public void onPause() {
        if (editMode)
            closeEditMode();

        super.onPause();

        //Скрываем открытые диалоговые окна
        AlertUtils.dismissAlerts();

        // Unregistered so ad callbacks do not reach a paused fragment.
        AdsUtils.setAdsInterface(null);

        if (AdsUtils.isEnable()) {
            AdsUtils.getInstance().onPause(this.context.getApplicationContext());
        }
    }

    //При нажатии кнопка "назад"
    @Override
    public int onBack() {
        // Back first leaves edit mode and returns CLOSE_EDIT_MODE (3); only outside edit mode does
        // it return CLOSE_FRAGMENT (1).
        if (editMode) {
            closeEditMode();
            return CLOSE_EDIT_MODE;
        }
        return CLOSE_FRAGMENT;
    }

    private void selectAll() {
        mAdapter.selectAll();
    }

    private void deSelectAll() {
        mAdapter.deselectAll();
    }


    @Override
    public boolean editMode() {
        return editMode;
    }

    /**
     * Enters selection mode with the title showing a selected count of 0 and the
     * text_menu_edit_mode_not_all menu.
     */
    @Override
    public void openEditMode() {
        editMode = true;
        ((ChangeMenuListener) context).changeMenu(getString(R.string.isSelected) + " 0", R.menu.text_menu_edit_mode_not_all);
        // The worker thread may not have created the adapter yet.
        if (mAdapter != null)
            mAdapter.getList();
    }

    /**
     * Counterpart of openEditMode; it can run before the adapter exists because the adapter call
     * is null-checked.
     */
    private void closeEditMode() {
        editMode = false;
        ((ChangeMenuListener) context).changeMenu(getString(R.string.results), R.menu.text_menu);
        if (mAdapter != null)
            mAdapter.getList();
    }

    public void rename() {
        // Needs at least one selected item of type ScanTextElementTextItem: an empty selection
        // makes get(0) throw, and with several selected only the first is renamed. The dialog
        // reports back through fileRenamed.
        ScanTextElementTextItem item = (ScanTextElementTextItem) mAdapter.getSelectedItems().get(0);

        AlertUtils.showRenameAlert(context, false, item.info.getDatabaseId(), item.info.name, this);
    }

    private void delete() {
        // Nothing is deleted until the user confirms, and the selection is read inside the
        // callback, so it reflects the state at confirmation time.
        AlertUtils.showDeleteAlert(context, () -> {
            ArrayList<ScanTextElementItem> list = mAdapter.getSelectedItems();
            ArrayList<TranslateInfo> texts = new ArrayList<>();
            for (ScanTextElementItem item : list) {
                // Each selected item is cast to ScanTextElementTextItem to reach its
                // TranslateInfo; an item of another type would throw ClassCastException.
                texts.add(( (ScanTextElementTextItem) item).info);
            }
            DBUtils.delete(texts);
            // Leaving edit mode after the delete restores the results menu and calls getList on
            // the adapter.
            closeEditMode();
        });
    }

    @Override
    public void menuClick(int menuItemID) {
        // Unknown ids do nothing; rename is the last case, so it needs no break.
        switch (menuItemID) {
            case R.id.text_select_all:
                selectAll();
                break;
            case R.id.text_deselect_all:
                deSelectAll();
                break;
            case R.id.text_edit_mode:
                openEditMode();
                break;
            case R.id.text_menu_delete:
                delete();
                break;
            case R.id.text_menu_rename:
                rename();
        }
    }

    /*Интерфейс для переименовывания файла*/
    @Override
    public void fileRenamed(String currentName) {
        // The new name is not used here; only edit mode is closed.
        closeEditMode();
    }

    /**
     * Applies an ad layout type reported by the adapter, and does nothing while ads are off.
     */
    public void onTypeChanged(int type) {
        if (AdsUtils.isEnable()) {
            AdsUtils utils = AdsUtils.getInstance();
            Context appContext = this.context.getApplicationContext();
            switch (type) {
                case ScansTextsAdapter.AD_TYPE_BANNER:
                    utils.switchToBannerMode(appContext);

                    // The child count check keeps repeated calls from adding the banner view a
                    // second time.
                    if (adContainer.getChildCount() == 0) {
                        adContainer.addView(utils.getBannerView(this::requireActivity));
                    }
                    break;
                case ScansTextsAdapter.AD_TYPE_NATIVE:
                    // Landscape native mode adds no view to either container here.
                    utils.switchToNativeMode(appContext, AdsUtils.NATIVE_TYPE_LANDSCAPE);
                    break;
                // Any type other than banner or landscape native is handled as portrait native.
                default:
                    utils.switchToNativeMode(appContext, AdsUtils.NATIVE_TYPE_PORTRAIT);

                    if (adPortraitContainer.getChildCount() == 0) {
                        adPortraitContainer.addView(utils.getNativeView());
                    }
                    break;
            }
            utils.onResume(appContext);
        }
    }

    @Override
    public void adWasInitializedOrRemoved(boolean isEnable) {
        // Skipped while the adapter is still being created; in that case the type can still be
        // applied later through itemCountWasChanged.
        if (isEnable && mAdapter != null) {
            onTypeChanged(mAdapter.getCurrentAdType());
        }
    }

    @Override
    public void itemCountWasChanged(int itemCount) {
        if (mAdapter != null) {
            int type = mAdapter.getCurrentAdType();
            // Only a change of type reaches onTypeChanged, so plain count updates do not switch ad
            // modes again: with the banner type cached, another banner report is ignored and a
            // native report triggers a switch.
            if (currentAdType != type) {
                currentAdType = type;
                onTypeChanged(type);
            }
        }
        // INVISIBLE rather than GONE keeps the list's layout space while it is empty.
        mRecyclerView.setVisibility(itemCount == 0 ? View.INVISIBLE : View.VISIBLE);
    }

}
