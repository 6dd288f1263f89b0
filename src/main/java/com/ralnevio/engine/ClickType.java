package com.ralnevio.engine;

enum ClickType {
    TYPE_UNKNOWN, TYPE_USERCLICK, TYPE_TRICKY
}
