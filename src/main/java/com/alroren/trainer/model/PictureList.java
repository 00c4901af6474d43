/*
 * Serializable wrapper that holds a list of Pic entries in its single field all, which stays null
 * until setAll is called.
 */
package com.alroren.trainer.model;

import com.alroren.trainer.vo.Pic;

import java.io.Serializable;
import java.util.List;

public class PictureList implements Serializable{
    private static final long serialVersionUID = 1L;
    private List<Pic> all;
    
    public List<Pic> getAll() {
        return all;
    }
    public void setAll(List<Pic> all) {
        this.all = all;
    }
    
}
