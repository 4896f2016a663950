package com.peldatec.chinascanandtranslate.interfaces;

//Интерфейс для связи активности смс верификации кода и фрагмента
public interface CodeSMSVerificationInterface {

    //Результат введенного кода
    void SMSCodeResult(String code);

    //Данный фрагмент частично закрыт или снова активирован (если фрагмент полностью открыт, то SMSCodeChangeState(true))
    void SMSCodeChangeState(boolean status);
}
