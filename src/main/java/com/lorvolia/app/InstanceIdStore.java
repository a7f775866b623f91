package com.lorvolia.app;

/**
 * The name InterceptEventUploader uses for {@link SessionTokens}; the same store.
 */
public final class InstanceIdStore extends SessionTokens {
}
