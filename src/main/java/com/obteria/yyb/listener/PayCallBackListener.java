package com.obteria.yyb.listener;

/**
 * Passed to Wan3456.payList; the pay list reports no result through it.
 */
public interface PayCallBackListener {
}
