package com.alroren.trainer.vo;

public class UserImg {

}
