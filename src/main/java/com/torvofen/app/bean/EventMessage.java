/*
 * Carries an int type and an untyped Object payload; a receiver has to check the payload's class,
 * or know it from the type, before casting.
 */
package com.torvofen.app.bean;

/**
 * EventBus 消息
 */
public class EventMessage {

    private int messageType;
    private Object bean;

    public int getMessageType() {
        return messageType;
    }

    public Object getBean() {
        return bean;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setBean(Object bean) {
        this.bean = bean;
    }
}
