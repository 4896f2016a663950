package com.peldatec.chinascanandtranslate.interfaces;

/**
 * Implemented by the host activity. TextsFragment casts its context to this interface.
 */
public interface ChangeMenuListener {
    void changeMenu(String title, int menuID);
    //Изменение активности кнопок в меню сканов
    void changeMenuEnabled(int selectionType);
}
