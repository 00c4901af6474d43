/*
 * Declares an empty type with no fields or methods.
 */
package com.alroren.trainer.vo;

public class LoveFinancingInfo {

}
