package com.welbebex.fscharge.entity;

/**
 * Event posted on the EventBus by CountDownActivity; it carries no data.
 */
public class EndReustConstant {
}
