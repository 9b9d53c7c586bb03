package com.ai.assistance.operit.ui.features.packages.screens

import android.content.Context
import android.net.Uri
import com.ai.assistance.operit.data.skill.SkillRepository

/** A file the user attached to a typed-in skill. */
data class ManualImportAttachment(val uri: Uri)

/** Skill ids name their folder: letters, digits, dots, dashes and underscores, not starting with a dot. */
fun isValidSkillId(skillId: String): Boolean = Regex("[A-Za-z0-9_\\-][A-Za-z0-9_.\\-]{0,63}").matches(skillId)

/** Imports the skills of a picked zip file. */
suspend fun importZipSkill(context: Context, fileName: String, zipUri: Uri, skillRepository: SkillRepository): String {
    val input = context.contentResolver.openInputStream(zipUri) ?: return "Cannot open $fileName"
    return input.use { skillRepository.importSkillFromZip(it, fileName.substringBeforeLast('.')) }
}
