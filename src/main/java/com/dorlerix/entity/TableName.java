/*
 * Single-constant enum whose name() gives the table name text "Message".
 */
package com.dorlerix.entity;

/**
 * 数据库表的名字
 */
public enum TableName {
    Message;
}
