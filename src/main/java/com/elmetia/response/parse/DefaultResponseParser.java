package com.elmetia.response.parse;

/**
 * The parser SocialApi attaches to each request: the code-to-model map of ResponseParser.
 */
public class DefaultResponseParser extends ResponseParser {
}
