/*
 * Holds one course offer: service type, price, capacity, text descriptions and a list of start
 * times, and is Serializable so whole beans, start times included, can be written out. Outside
 * code gets a bean only through newInstance, whose private constructor sets every text field to an
 * empty string and the list to an empty ArrayList, or through the copy constructor. The copy
 * constructor rebuilds the start-time list entry by entry, so editing a copy's times never changes
 * the source.
 */
package com.alroren.trainer.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 课程信息
 * 
 */
public class ClassBean implements Serializable {

	private static final long serialVersionUID = 1L;

	// 课程开课时间
	public static class TimeBean implements Serializable {

		/**
		 * Each start time is its own Serializable object, so a list of them serializes along with
		 * the enclosing bean.
		 */
		private static final long serialVersionUID = 1L;

		private long startTime; // 课程开始时间的时间戳

		public long getStartTime() {
			return startTime;
		}

		public void setStartTime(long startTime) {
			this.startTime = startTime;
		}

		@Override
		public String toString() {
			return "TimeBean [startTime=" + startTime + "]";
		}
	}

	/**
	 * Starts at -1 in every constructor, the copy constructor included, since that constructor
	 * does not copy it.
	 */
	private int classId = -1;
	/**
	 * The private constructor sets it to the creation time in milliseconds, so two beans made
	 * within the same millisecond share an id; the copy constructor leaves it at 0.
	 */
	private long id;// 课程唯一id
	private int serviceType;// 服务类型
	/**
	 * Boxed, so it can be null; the private constructor sets 0.00, but the copy constructor takes
	 * whatever the source holds, null included.
	 */
	private Double price;// 价格
	private int maxTrainCount;// 最大培训人数
	private String feedes;// 费用说明
	private String testcycle;// 考试周期
	private String trainway;// 培训方式
	private String testAddr;// 测试地点(场馆)
	private String otherservice;// 其他服务说明
	private String datapneed;// 培训前需提供资料
	private List<TimeBean> classTimeList;// 课程开课时间戳列表

	private int trainingCount; 		// 招生人数
	private double bonus;	//补助
	
	public int getTrainingCount() {
		return trainingCount;
	}
	public void setTrainingCount(int trainingCount) {
		this.trainingCount = trainingCount;
	}
	public double getBonus() {
		return bonus;
	}
	public void setBonus(double bonus) {
		this.bonus = bonus;
	}
	public int getClassId() {
		return classId;
	}
	public void setClassId(int classId) {
		this.classId = classId;
	}

	/**
	 * The only public way to get a default bean, because the no-argument constructor is private;
	 * each call builds a new object.
	 */
	public static ClassBean newInstance() {
		ClassBean classBean = new ClassBean();
		return classBean;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getServiceType() {
		return serviceType;
	}

	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public int getMaxTrainCount() {
		return maxTrainCount;
	}

	public void setMaxTrainCount(int maxTrainCount) {
		this.maxTrainCount = maxTrainCount;
	}

	public String getFeedes() {
		return feedes;
	}

	public void setFeedes(String feedes) {
		this.feedes = feedes;
	}

	public String getTestcycle() {
		return testcycle;
	}

	public void setTestcycle(String testcycle) {
		this.testcycle = testcycle;
	}

	public String getTrainway() {
		return trainway;
	}

	public void setTrainway(String trainway) {
		this.trainway = trainway;
	}

	public String getTestAddr() {
		return testAddr;
	}

	public void setTestAddr(String testAddr) {
		this.testAddr = testAddr;
	}

	public String getOtherservice() {
		return otherservice;
	}

	public void setOtherservice(String otherservice) {
		this.otherservice = otherservice;
	}

	public String getDatapneed() {
		return datapneed;
	}

	public void setDatapneed(String datapneed) {
		this.datapneed = datapneed;
	}

	public List<TimeBean> getClassTimeList() {
		return classTimeList;
	}

	public void setClassTimeList(List<TimeBean> classTimeList) {
		this.classTimeList = classTimeList;
	}

	private ClassBean() {// 私有化构造函数
		id = System.currentTimeMillis();
		serviceType = 0;
		price = 0.00;
		maxTrainCount = 0;
		feedes = "";
		testcycle = "";
		trainway = "";
		testAddr = "";
		otherservice = "";
		datapneed = "";
		// Empty and mutable rather than null, so callers can add start times straight away.
		classTimeList = new ArrayList<ClassBean.TimeBean>();
	}

	/**
	 * 用于克隆
	 * 
	 * @param bean
	 */
	public ClassBean(ClassBean bean) {
		// A null source returns early with plain Java defaults, not the private constructor's:
		// strings and the list stay null, numbers are 0 and classId is -1.
		if (bean == null) {
			return;
		}
		// Copied are service type, price, capacity and the six text fields; id, classId,
		// trainingCount and bonus are not.
		this.serviceType = bean.getServiceType();
		this.price = bean.getPrice();
		this.maxTrainCount = bean.getMaxTrainCount();
		this.testcycle = bean.getTestcycle();
		this.trainway = bean.getTrainway();
		this.feedes = bean.getFeedes();
		this.testAddr = bean.getTestAddr();
		this.otherservice = bean.getOtherservice();
		this.datapneed = bean.getDatapneed();
		this.classTimeList = new ArrayList<TimeBean>();
		// A null source list leaves an empty list; otherwise each entry becomes a new TimeBean
		// with the same startTime, so two source times give two fresh objects.
		if (bean.getClassTimeList() != null) {
			for (int i = 0; i < bean.getClassTimeList().size(); i++) {
				TimeBean timeBean = new TimeBean();
				timeBean.setStartTime(bean.getClassTimeList().get(i)
						.getStartTime());
				this.classTimeList.add(timeBean);
			}
		}
	}

	@Override
	public String toString() {
		// Leaves out id, classId, trainingCount and bonus.
		return "ClassBean [serviceType=" + serviceType + ", price=" + price
				+ ", maxTrainCount=" + maxTrainCount + ", feedes=" + feedes
				+ ", testcycle=" + testcycle + ", trainway=" + trainway
				+ ", testAddr=" + testAddr + ", otherservice=" + otherservice
				+ ", datapneed=" + datapneed + ", classTimeList=" + classTimeList
				+ "]";
	}

}
