/*
 * Declared in the order JUNIORL, SENIORL, SUPERL, so ordinal() returns 0, 1 and 2.
 */
package com.dorlerix.entity;

/**
 * 服务等级
 */
public enum ServerLevel {
    JUNIORL, SENIORL, SUPERL
}
