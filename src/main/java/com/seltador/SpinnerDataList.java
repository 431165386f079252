package com.seltador;

/**
 * Элемент спиннера с текстовым идентификатором (колонка поиска)
 */
public class SpinnerDataList {

    /**
     * The id is text here, unlike tab2tickets.SpinnerDataList, whose id is an int.
     */
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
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
        // The spinner shows exactly this name.
        return name;
    }
}
