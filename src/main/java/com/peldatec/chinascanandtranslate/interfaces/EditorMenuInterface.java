package com.peldatec.chinascanandtranslate.interfaces;

//Интерфейс для взаимодействия между элементами окна EditViews
public interface EditorMenuInterface {
    //обрезка
    void onCropButtonPressed();

    //восстановление
    void onRestoreOriginalSize();

    //поворот
    void onRotate(int angle);

    //цветовой фильтр
    void onFilterChange(int newFilterPosition);

    //яркость
    void onBrightnessChange(int brightness);

    //контрастность
    void onContrastChange(float contrast);
}
