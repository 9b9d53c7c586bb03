/*
 * Defines the three orderings a character card list can be sorted by.
 */
package com.ai.assistance.operit.ui.features.settings.screens

enum class CharacterCardSortOption {
    DEFAULT, // 默认排序
    NAME_ASC, // 按名称升序
    CREATED_DESC // 按创建时间降序
}
