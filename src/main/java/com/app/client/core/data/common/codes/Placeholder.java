package com.app.client.core.data.common.codes;

public final class Placeholder {
}
