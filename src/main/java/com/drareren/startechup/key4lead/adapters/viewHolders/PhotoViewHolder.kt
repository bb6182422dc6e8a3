/*
 * Binds a photo question: it shows the title, forwards taps on the take and select buttons to
 * callbacks the caller registers, and previews a previous FileAnswer with Glide. The click
 * listeners read the callback fields when tapped, so takePhotoCallback and selectPhotoCallback may
 * be called before or after setupView. The preview uses the local file first and falls back to the
 * remote path. When neither gives a source, nothing is loaded.
 */
package com.drareren.startechup.key4lead.adapters.viewHolders

import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.drareren.startechup.key4lead.R
import com.drareren.startechup.key4lead.components.utils.FileUtils
import com.drareren.startechup.key4lead.interfaces.OnAnswerListener
import com.drareren.startechup.key4lead.repository.database.entities.FileAnswer
import com.drareren.startechup.key4lead.repository.database.entities.Question
import java.io.File

class PhotoViewHolder(view: View) : QuestionBaseViewHolder(view){
    private val textViewQuestion: TextView = view.findViewById(R.id.textViewQuestion)
    private val buttonTakePhoto: Button = view.findViewById(R.id.buttonTakePhoto)
    private val buttonSelectPhoto: Button = view.findViewById(R.id.buttonSelectPhoto)
    private val imageViewPreview: ImageView = view.findViewById(R.id.imageViewPreview)

    private var onTakePhoto: (() -> Unit) ? = null
    private var onSelectPhoto: (() -> Unit) ? = null

    override fun setupView(question: Question, previousAnswer: Any?, listener: OnAnswerListener) {
        // The base holder records null here instead of the given previous answer.
        super.setupView(question, null, listener)
        textViewQuestion.text = question.title

        buttonTakePhoto.setOnClickListener { onTakePhoto?.invoke() }
        buttonSelectPhoto.setOnClickListener { onSelectPhoto?.invoke() }

        // A null or non-FileAnswer previous answer shows the default image.
        val fileAnswer = previousAnswer as? FileAnswer
        setAnswer(fileAnswer)
    }

    private fun setAnswer(fileAnswer: FileAnswer?) {
        if (fileAnswer == null) {
            // A load still running for the question the holder served before would replace it.
            Glide.with(itemView.context).clear(imageViewPreview)
            imageViewPreview.setImageResource(R.drawable.ic_default_photo)
            return
        }

        // Any failure while building the file or its uri is caught and counted as having no local
        // image, so the remote path is tried next.
        val imageUri = try {
            val imageFile = File(fileAnswer.localPath)
            FileUtils.uriFromFile(itemView.context, imageFile)
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }

        if (imageUri != null) {
            loadImageUri(imageUri)
        } else if (!(fileAnswer.remotePath.isNullOrEmpty())){
            // The non-empty check just above guards this !!, because remotePath is read a second
            // time here.
            loadImageUrl(fileAnswer.remotePath!!)
        }
    }

    /**
     * The placeholder stays visible until Glide finishes loading the local uri or fails.
     */
    private fun loadImageUri(uri: Uri) {
        Glide.with(itemView.context)
            .load(uri)
            .placeholder(R.drawable.ic_default_photo)
            .into(imageViewPreview)
    }

    private fun loadImageUrl(url: String) {
        Glide.with(itemView.context)
            .load(url)
            .placeholder(R.drawable.ic_default_photo)
            .into(imageViewPreview)
    }

    fun takePhotoCallback(callback: () -> Unit) {
        onTakePhoto = callback
    }

    fun selectPhotoCallback(callback: () -> Unit) {
        onSelectPhoto = callback
    }
}
