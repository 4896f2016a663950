package com.peldatec.chinascanandtranslate.adapterItems;

//we need this class to category our items
public class ScanTextBannerItem extends ScanTextItem{
}
