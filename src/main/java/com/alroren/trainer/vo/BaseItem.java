/*
 * An empty class with no fields or methods, so a subclass inherits nothing from it.
 */
package com.alroren.trainer.vo;

public class BaseItem {

}
