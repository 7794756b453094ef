package com.google.protobuf;

/**
 * The SDK's own holder, under the short name the shipped code was built with: S3Client declares
 * a field of this type, which nothing reads.
 */
public class t {
}
