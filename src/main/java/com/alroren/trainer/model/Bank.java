/*
 * Sortable, serializable bank entry holding a name, a sort letter and a type that starts at 1.
 */
package com.alroren.trainer.model;

import java.io.Serializable;

public class Bank implements Serializable, Comparable<Bank> {
    private String sortLetters;
    private String bankName; // 银行名字
    private int Type = 1;

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    /**
     * "@" ranks before everything and "#" after it: "@" vs "A" gives -1, "#" vs "A" gives 1, and
     * other letters compare as strings. A null sort letter throws.
     */
    @Override
    public int compareTo(Bank these) {
        if (!getSortLetters().equals("@") && !these.getSortLetters().equals("#")) {
            return !getSortLetters().equals("#") && !these.getSortLetters().equals("@") ? getSortLetters().compareTo(these.getSortLetters()) : 1;
        } else {
            return -1;
        }
    }
}
