/*
 * Callbacks from the settings list: click sends an item's action by its type together with the
 * adapter, while changeProgress reports a new slider value for that type and adapter.
 */
package com.peldatec.chinascanandtranslate.interfaces;

import com.peldatec.chinascanandtranslate.newsettings.SettingsFragmentAdapter;
import com.peldatec.chinascanandtranslate.newsettings.SettingsItem;

public interface SettingsClickListener {

    //Отправка новых значений
    void click(SettingsItem.SettingsType type, SettingsFragmentAdapter adapter);

    //Изменение значения
    void changeProgress(int value, SettingsItem.SettingsType type, SettingsFragmentAdapter adapter);
}
