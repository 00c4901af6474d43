/*
 * Refund details in three stages, the learner's request, the coach's reply and the platform's
 * result, with each stage held as a nested static class. The top level adds the overall status and
 * the service type. Amounts and times are kept as text, with times in seconds, so callers parse
 * them before comparing or formatting. Each nested object and each image list stays null until a
 * parser or caller sets it.
 */
package com.alroren.trainer.vo;

import java.util.List;

/**
 * 退款详情
 */
public class RefundInfo {

	private String status;	// 退款状态 100~800
	private String serviceType;	// 服务类型
	private BuyerRequest buyerRequest;	// 学员的退款申请
	private SellerReplies sellerReplies;	// 教练的处理
	private DealResult dealResult;	// 平台的处理结果

	// 学员的退款申请
	public static class BuyerRequest {
		private String refundType;	// 退款类型
		/**
		 * Both amounts are text, so comparing the refund against the paid amount requires parsing
		 * them first.
		 */
		private String moneyRefund;	// 要退金额
		private String moneyPayed;	// 已付金额
		private String refundReason;	// 退款原因
		private String buyerComment;	// 退款说明
		private String modifyTime;	// 申请时间（秒）
		private List<Pic> imgList;	// 凭证图片

		public String getRefundType() {
			return refundType;
		}
		public void setRefundType(String refundType) {
			this.refundType = refundType;
		}
		public String getMoneyRefund() {
			return moneyRefund;
		}
		public void setMoneyRefund(String moneyRefund) {
			this.moneyRefund = moneyRefund;
		}
		public String getMoneyPayed() {
			return moneyPayed;
		}
		public void setMoneyPayed(String moneyPayed) {
			this.moneyPayed = moneyPayed;
		}
		public String getRefundReason() {
			return refundReason;
		}
		public void setRefundReason(String refundReason) {
			this.refundReason = refundReason;
		}
		public String getBuyerComment() {
			return buyerComment;
		}
		public void setBuyerComment(String buyerComment) {
			this.buyerComment = buyerComment;
		}
		public String getModifyTime() {
			return modifyTime;
		}
		public void setModifyTime(String modifyTime) {
			this.modifyTime = modifyTime;
		}
		public List<Pic> getImgList() {
			return imgList;
		}
		public void setImgList(List<Pic> imgList) {
			this.imgList = imgList;
		}
	}

	// 教练的处理
	public static class SellerReplies {
		/**
		 * If this is never set it defaults to 0, which reads the same as agreeing to the refund.
		 */
		private int isSellerRefuse;	// 是否拒绝退款 1拒绝 0同意
		private String refuseRefundReason;	// 拒绝退款原因
		private String sellerComment;	// 拒绝退款说明
		private String modifyTime;	// 处理时间（秒）
		private List<Pic> imgList;	// 凭证图片

		public int getIsSellerRefuse() {
			return isSellerRefuse;
		}
		public void setIsSellerRefuse(int isSellerRefuse) {
			this.isSellerRefuse = isSellerRefuse;
		}
		public String getRefuseRefundReason() {
			return refuseRefundReason;
		}
		public void setRefuseRefundReason(String refuseRefundReason) {
			this.refuseRefundReason = refuseRefundReason;
		}
		public String getSellerComment() {
			return sellerComment;
		}
		public void setSellerComment(String sellerComment) {
			this.sellerComment = sellerComment;
		}
		public String getModifyTime() {
			return modifyTime;
		}
		public void setModifyTime(String modifyTime) {
			this.modifyTime = modifyTime;
		}
		public List<Pic> getImgList() {
			return imgList;
		}
		public void setImgList(List<Pic> imgList) {
			this.imgList = imgList;
		}
	}

	// 平台的处理结果
	public static class DealResult {
		private String dealComment;	// 处理意见
		private String modifyTime;	// 处理时间（秒）

		public String getDealComment() {
			return dealComment;
		}
		public void setDealComment(String dealComment) {
			this.dealComment = dealComment;
		}
		public String getModifyTime() {
			return modifyTime;
		}
		public void setModifyTime(String modifyTime) {
			this.modifyTime = modifyTime;
		}
	}

	/**
	 * The status is held as a String even though its range is numeric, so range checks need
	 * parsing first.
	 */
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getServiceType() {
		return serviceType;
	}
	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}
	public BuyerRequest getBuyerRequest() {
		return buyerRequest;
	}
	public void setBuyerRequest(BuyerRequest buyerRequest) {
		this.buyerRequest = buyerRequest;
	}
	public SellerReplies getSellerReplies() {
		return sellerReplies;
	}
	public void setSellerReplies(SellerReplies sellerReplies) {
		this.sellerReplies = sellerReplies;
	}
	public DealResult getDealResult() {
		return dealResult;
	}
	public void setDealResult(DealResult dealResult) {
		this.dealResult = dealResult;
	}

}
