/*
 * Entity for ID_VALUE rows, read and written through IdValueDao. id stays null until the row is
 * inserted.
 */
package com.quamevo.applockone.bean;

/**
 * A recommended app: value is its package name.
 */
public class IdValue {
    private Long id;
    private String value;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
