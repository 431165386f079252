/*
 * Pairs a numeric id with a display name for spinner items; toString returns the name, which is
 * the text an ArrayAdapter shows for each item.
 */
package com.seltador.tab2tickets;

/**
 * Элемент спиннера с числовым идентификатором
 */
public class SpinnerDataList {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Спиннер показывает имя элемента
     */
    @Override
    public String toString() {
        return name;
    }
}
