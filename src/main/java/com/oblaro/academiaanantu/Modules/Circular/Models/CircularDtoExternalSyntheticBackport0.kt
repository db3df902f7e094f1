/*
 * Declares an empty class with no members, state or behaviour.
 */
package com.oblaro.academiaanantu.Modules.Circular.Models

class CircularDtoExternalSyntheticBackport0
