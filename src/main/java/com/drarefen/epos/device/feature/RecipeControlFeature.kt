/*
 * Lets a Device read its current, available and supported recipes and switch recipe through a
 * setRecipe command carrying one STRING parameter. States and attributes arrive as text that
 * toSafeJSONArray turns into JSON arrays, and each entry is copied out in array order. The
 * by-category form wraps each entry in an OGPRecipeCategory.
 */
package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.device.attributeValue
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.extension.device.toSafeJSONArray
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import org.json.JSONArray
import org.json.JSONObject

interface RecipeControlFeature : OGPFeature {

    fun applySetRecipe(recipe: String, actionLabel: String?): String {
        return (this as Device).applyWithCommand(getCommandForSetRecipe(recipe), actionLabel)
    }

    fun getCurrentRecipe() =
        "core:RecipeState".stateValue(this as Device)

    /**
     * Each entry is taken with optString, so a non-string entry such as a number is kept as its
     * text rather than dropped; an empty array gives an empty list.
     */
    fun getCurrentAvailableRecipes(): List<String> {
        val json = "core:AvailableRecipesState".stateValue(this as Device).toSafeJSONArray()
        val list = mutableListOf<String>()
        for (i in 0 until json.length()) {
            val item = json.optString(i)
            list.add(item)
        }
        return list
    }

    fun getSupportedRecipes(): List<String> {
        val json = "core:SupportedRecipes".attributeValue(this as Device).toSafeJSONArray()
        val list = mutableListOf<String>()
        for (i in 0 until json.length()) {
            val item = json.optString(i)
            list.add(item)
        }
        return list
    }

    /**
     * A non-object entry becomes an empty JSONObject, so it still yields a category with an empty
     * name and no recipes, and list positions match the array.
     */
    fun getSupportedRecipesByCategory(): List<OGPRecipeCategory> {
        val json = "core:SupportedRecipesByCategory".attributeValue(this as Device).toSafeJSONArray()
        val list = mutableListOf<OGPRecipeCategory>()
        for (i in 0 until json.length()) {
            val item = json.optJSONObject(i) ?: JSONObject()
            list.add(OGPRecipeCategory(item))
        }
        return list
    }

    data class OGPRecipeCategory(
        val category: String,
        val recipes: List<String>
    ) {
        /**
         * A missing category gives an empty string; a missing or non-array recipes key gives an
         * empty list via parseRecipes.
         */
        constructor(jsonObject: JSONObject) : this(
            category = jsonObject.optString("category"),
            recipes = parseRecipes(jsonObject.optJSONArray("recipes"))
        )

        private companion object {
            private fun parseRecipes(recipesJSONArray: JSONArray?): List<String> {
                if (recipesJSONArray == null) return emptyList()
                val list = mutableListOf<String>()
                for (i in 0 until recipesJSONArray.length()) {
                    val item = recipesJSONArray.optString(i)
                    list.add(item)
                }
                return list
            }
        }
    }

    companion object {
        const val FEATURE_NAME = "recipeControl"

        /**
         * The recipe name is sent unchanged as the parameter value.
         */
        fun getCommandForSetRecipe(recipe: String) =
            Command(
                name = "setRecipe",
                parameter = CommandParameter(
                    value = recipe,
                    type = CommandParameter.Type.STRING
                )
            )
    }
}
