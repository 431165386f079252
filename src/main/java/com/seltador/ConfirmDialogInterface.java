package com.seltador;

/**
 * Интерфейс возврата данных от диалога
 */
public class ConfirmDialogInterface {
    /**
     * Holds one callback; setting a new listener replaces the previous one, and it stays null
     * until setListener is called.
     */
    DialogReturn dialogReturn;

    /**
     * Сет листенер
     * @param listener принимает параметр DialogReturn
     */
    public void setListener(DialogReturn listener) {
        this.dialogReturn = listener;
    }

    /**
     * Возвращает листенер
     * @return DialogReturn
     */
    public DialogReturn getListener() {
        return this.dialogReturn;
    }

    /**
     * Receives the user's yes/no answer when the confirm dialog closes.
     */
    public interface DialogReturn {
        void onDialogCompleted(boolean answer);
    }
}
