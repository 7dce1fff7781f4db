package com.app.client.core.data.common.codes;

public class Base {
}
