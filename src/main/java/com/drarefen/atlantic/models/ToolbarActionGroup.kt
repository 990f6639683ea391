/*
 * Groups toolbar actions into a list, kept in the given order.
 */
package com.drarefen.atlantic.models

class ToolbarActionGroup(val actions: List<ToolbarAction>)
