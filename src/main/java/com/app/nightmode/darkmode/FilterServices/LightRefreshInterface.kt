package com.app.nightmode.darkmode.FilterServices

/**
 * Marks the parts of the app that take part in refreshing the light filter: LightColorService and
 * the light-filter screen. It declares nothing; the refresh itself travels as package-local
 * broadcasts ("update_values", "reset_update").
 */
interface LightRefreshInterface
