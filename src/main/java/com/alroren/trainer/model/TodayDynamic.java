/*
 * Holds two lists for one response: ad entries, each a pair of adUrl and goUrl strings, and
 * DynamicItem results. Both lists stay null until their setters run.
 */
package com.alroren.trainer.model;

import java.util.ArrayList;

public class TodayDynamic {
	private ArrayList<AdItem> adList;
	private ArrayList<DynamicItem> resultList;
	
	/**
	 * Static nested class, so AdItem instances can be created without an enclosing TodayDynamic
	 * instance.
	 */
	public static class AdItem
	{
		private String adUrl;
		private String goUrl;
		public String getAdUrl() {
			return adUrl;
		}
		public void setAdUrl(String adUrl) {
			this.adUrl = adUrl;
		}
		public String getGoUrl() {
			return goUrl;
		}
		public void setGoUrl(String goUrl) {
			this.goUrl = goUrl;
		}
	}
	
	public ArrayList<AdItem> getAdList() {
		return adList;
	}

	public void setAdList(ArrayList<AdItem> adList) {
		this.adList = adList;
	}

	public ArrayList<DynamicItem> getResultList() {
		return resultList;
	}

	public void setResultList(ArrayList<DynamicItem> resultList) {
		this.resultList = resultList;
	}
}
