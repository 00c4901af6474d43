/*
 * Serializable wrapper around a list of ClassBean; the list stays null until setList is called.
 */
package com.alroren.trainer.vo;

import java.io.Serializable;
import java.util.List;

public class Classes implements Serializable {

	private static final long serialVersionUID = 1L;
	List<ClassBean> list;

	public void setList(List<ClassBean> list) {
		this.list = list;
	}

	public List<ClassBean> getList() {
		return list;
	}
}
