package com.vellenia.junmle.base.messagePush;

/** Message item; MessageActivity only declares a list of it and shows AdBean items instead. */
public class MessageBean {
}
