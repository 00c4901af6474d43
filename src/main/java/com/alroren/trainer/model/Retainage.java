/*
 * Pairs a total amount and a count, both as text, with a list of Tips records. Unlike the wallet
 * types, it is not Serializable.
 */
package com.alroren.trainer.model;

import java.util.ArrayList;

public class Retainage {
    private String totalWaitRecMoney;
    private String waitRecCount;
    /**
     * Holds the caller's list reference as given and stays null until setTipsList runs.
     */
    private ArrayList<Tips> tipsList;
    public String getTotalWaitRecMoney() {
        return totalWaitRecMoney;
    }
    public void setTotalWaitRecMoney(String totalWaitRecMoney) {
        this.totalWaitRecMoney = totalWaitRecMoney;
    }
    public String getWaitRecCount() {
        return waitRecCount;
    }
    public void setWaitRecCount(String waitRecCount) {
        this.waitRecCount = waitRecCount;
    }
    public ArrayList<Tips> getTipsList() {
        return tipsList;
    }
    public void setTipsList(ArrayList<Tips> tipsList) {
        this.tipsList = tipsList;
    }                
}
