package com.example.kingsunlibrary.LibMain.bean;

/**
 * 一级图书目录（LibMainActivity的stairs列表的元素类型）
 */
public class EStair {
}
