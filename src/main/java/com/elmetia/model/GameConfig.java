package com.elmetia.model;

/**
 * AppConfig under the name SocialApi uses.
 */
public class GameConfig extends AppConfig {
}
