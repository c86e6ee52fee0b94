/*
 * Turns a template layout plus a list of photo paths into finished page images, and stores the
 * resulting book layout as JSON. execute is the only entry point and chooses a job by task id.
 * Building pages walks the chosen templates and calls renderTemplatePage once per page; each call
 * draws background, photos, overlay, article layers and default texts onto one bitmap and saves it
 * as a JPEG. Creating or updating a book turns FillInPicture state into config and layer JSON
 * through the *ToJson helpers and writes it through BookQuery. mergeTempLists keeps three parallel
 * lists (page paths, templates, fill-in pictures) aligned after the user reorders or drops pages.
 */
package com.galnovio.wonderfie.book.task;

import android.app.Activity;
import android.content.ContentValues;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovio.graphlibray.jni.FaceDetector2;
import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.book.db.BookImageHelper;
import com.galnovio.wonderfie.book.db.BookQuery;
import com.galnovio.wonderfie.book.db.BookTagQuery;
import com.galnovio.wonderfie.book.object.FillInPicture;
import com.galnovio.wonderfie.book.object.MyBook;
import com.galnovio.wonderfie.book.shelf.ShelfNotifier;
import com.galnovio.wonderfie.image.BitmapFileUtils;
import com.galnovio.wonderfie.image.ImageManager;
import com.galnovio.wonderfie.image.DensityUtil;
import com.galnovio.wonderfie.image.FileUtils;
import com.galnovio.wonderfie.image.ScreenUtils;
import com.galnovio.wonderfie.log.Logger;
import com.galnovio.wonderfie.object.ImagePosition;
import com.galnovio.wonderfie.source.font.FontManager;
import com.galnovio.wonderfie.source.mag.LayerExtraArticle;
import com.galnovio.wonderfie.source.mag.LayerExtraImage;
import com.galnovio.wonderfie.source.mag.MagDetailDao;
import com.galnovio.wonderfie.source.mag.MagDetailItem;
import com.galnovio.wonderfie.source.mag.MagDetailLayer;
import com.galnovio.wonderfie.source.mag.MagDetailText;
import com.galnovio.wonderfie.source.mag.Magazine;
import com.galnovio.wonderfie.task.BaseTask;
import com.galnovio.wonderfie.task.RequestParams;
import com.galnovio.wonderfie.task.TaskResult;
import com.galnovio.wonderfie.analytics.ActivityTracker;
import com.galnovio.wonderfie.tracker.BookChangeTracker;
import com.galnovio.wonderfie.view.TouchImageView;
import com.galnovio.wonderfie.view.autofittextview.TextSizeFitter;
import com.galnovio.wonderfie.view.multiview.PinchTextWidget;
import com.galnovio.wonderfie.view.multiview.PinchWidget;
import com.galnovio.wonderfiebook.R;
import com.c.a.b.a.ImageSize;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All work runs inside execute; every other method is a private helper. The class holds no state
 * of its own beyond the Activity handed to the base task.
 */
public final class MagazinePageBuilder
  extends BaseTask
{
  public MagazinePageBuilder(Activity activity)
  {
    super(activity);
  }
  
  /**
   * Copies the saved path, filter, current matrix and face data for each slot into picture, which
   * is changed in place and also returned. A slot whose source entry is null or has an empty path
   * is stored as null, so slot indexes stay aligned with positions. A null positions array leaves
   * picture with zero images.
   */
  private static FillInPicture collectImagePositions(FillInPicture.ImagePos[] positions, FillInPicture picture, RelativeLayout layout)
  {
    if (positions != null)
    {
      int length = positions.length;
      picture.initImages(length);
      for (int i = 0; i < length; i++)
      {
        FillInPicture.ImagePos source = positions[i];
        if ((source != null) && (!TextUtils.isEmpty(source.getFilePath())))
        {
          FillInPicture.ImagePos imagePos = new FillInPicture.ImagePos();
          imagePos.setFilePath(source.getFilePath());
          imagePos.setFilterName(source.getFilterName());
          // Slot containers are found by the boxed Integer tag i, so the layout must tag each
          // slot's ViewGroup with that exact index. A slot with no such view keeps only its path
          // and filter, with no matrix or face data.
          ViewGroup group = (ViewGroup)layout.findViewWithTag(i);
          if (group != null)
          {
            // The first child of each slot container is cast to TouchImageView, so another view
            // type there would throw ClassCastException.
            TouchImageView imageView = (TouchImageView)group.getChildAt(0);
            Matrix matrix = imageView.getCurrentMatrix();
            float[] values;
            if (matrix != null)
            {
              // A Matrix holds nine values. imagePosToJson later writes exactly these nine as a
              // comma-separated string.
              values = new float[9];
              matrix.getValues(values);
            }
            else
            {
              values = null;
            }
            imagePos.setMatrix(values);
            imagePos.setFaceRect(imageView.getFaceRect());
            imagePos.setFaceBaseWidth(imageView.getFaceBaseWidth());
          }
          picture.setImage(i, imagePos);
        }
        else
        {
          picture.setImage(i, null);
        }
      }
    }
    else
    {
      picture.initImages(0);
    }
    return picture;
  }
  
  /**
   * Builds the config JSON {type, magTempSeq, items:{"0":{images,tempSeq,texts,deftexts},...}} and
   * a layers JSON keyed by the same page index. It then inserts the book and returns its new
   * sequence number as the result data. fillInList is indexed in parallel with details, so both
   * lists need at least the same length.
   */
  private TaskResult createBook(RequestParams params)
  {
    TaskResult result = new TaskResult();
    Map map = (Map)params.getData();
    int type = DensityUtil.getInt(map, "type", 0);
    List images = (List)map.get("images");
    String name = (String)map.get("name");
    // tag_seq and isSharePublic are unboxed directly, so the caller must always supply both keys.
    int tagSeq = (Integer)map.get("tag_seq");
    boolean isSharePublic = (Boolean)map.get("isSharePublic");
    ArrayList fillInList = (ArrayList)map.get("fillInList");
    ArrayList details = (ArrayList)map.get("details");
    Magazine magazine = (Magazine)map.get("magTemp");
    JSONObject config = new JSONObject();
    JSONObject layers = new JSONObject();
    // A JSON failure here is only logged. The book is still inserted with whatever config and
    // layers were built up to that point.
    try
    {
      config.put("type", type);
      config.put("magTempSeq", magazine.getSeq());
      JSONObject items = new JSONObject();
      config.put("items", items);
      Logger.debug(getClass(), "details:" + details);
      if (details != null)
      {
        int size = details.size();
        for (int i = 0; i < size; i++)
        {
          MagDetailItem item = (MagDetailItem)details.get(i);
          int tempSeq = item.getSeq();
          JSONObject itemJson = new JSONObject();
          items.put(String.valueOf(i), itemJson);
          itemJson.put("images", imagePosToJson(((FillInPicture)fillInList.get(i)).getImages()));
          itemJson.put("tempSeq", tempSeq);
          itemJson.put("texts", widgetsToJson(((FillInPicture)fillInList.get(i)).getTextWidgets()));
          itemJson.put("deftexts", textsToJson(((FillInPicture)fillInList.get(i)).getDefaultTexts()));
          JSONArray layerArray = layersToJson(((FillInPicture)fillInList.get(i)).getLayers(), item, ((FillInPicture)fillInList.get(i)).getImages());
          // Pages with no layers get no key in the layers object, so readers of it must handle
          // gaps in the page indexes.
          if (layerArray.length() > 0)
          {
            layers.put(String.valueOf(i), layerArray);
          }
        }
      }
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    Logger.debug(getClass(), "config:" + config);
    Logger.debug(getClass(), "layers:" + layers);
    // The first image also becomes the shelf thumbnail through cacheScaledImage, so images must
    // hold at least one entry.
    int bookSeq = new BookQuery().addBook(name, cacheScaledImage((String)images.get(0)), images, config.toString(), layers.toString(), magazine.getSeq(), type, isSharePublic);
    if (tagSeq != -1)
    {
      new BookTagQuery();
      // The book is appended after the current highest tag_byIndex value in book_tag_det, which
      // places it last within the tag. Passing -1 means no tag, and then the shelf is notified
      // with -1 instead.
      BookTagQuery.addBookToTag(tagSeq, BookTagQuery.getMaxValue("book_tag_det", "tag_byIndex") + 1, "", bookSeq);
      ShelfNotifier.notifyShelfChanged(tagSeq);
    }
    else
    {
      ShelfNotifier.notifyShelfChanged(-1);
    }
    result.setData(Integer.valueOf(bookSeq));
    return result;
  }
  
  /**
   * Stores a reduced copy of the image, loaded with a 200 by 300 target size, under the book image
   * directory with a millisecond timestamp name. If loading or saving fails, the original path is
   * returned unchanged, so callers always get a usable path.
   */
  private static String cacheScaledImage(String path)
  {
    try
    {
      Bitmap bitmap = new ImageManager().loadBitmap(path, new ImageSize(200, 300));
      String savePath = BookQuery.getImageDir(0) + System.currentTimeMillis() + ".jpg";
      BitmapFileUtils.save(bitmap, savePath);
      path = savePath;
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    return path;
  }
  
  /**
   * Renders one template page and returns a map with finalPath (the saved JPEG), template (item)
   * and fillInPic (slot paths and face data). Any exception outside the per-photo block is caught,
   * and the map then comes back empty. paths may be null or shorter than the template's slot
   * count; missing entries leave those slots blank.
   */
  private Map<String, Object> renderTemplatePage(ImageManager loader, List<String> paths, MagDetailItem item)
  {
    Map<String, Object> map = new HashMap<>();
    try
    {
      Bitmap overlay = item.loadForeground(loader);
      Bitmap background = item.loadBackground(loader);
      // The page's aspect ratio comes from the foreground overlay, or from the background when no
      // overlay loaded. If neither loaded, srcWidth stays 0, the integer division below throws,
      // and the map returned is empty.
      int srcWidth = 0;
      int srcHeight = 0;
      if (overlay != null)
      {
        srcWidth = overlay.getWidth();
        srcHeight = overlay.getHeight();
      }
      if (srcWidth == 0 && srcHeight == 0 && background != null)
      {
        srcWidth = background.getWidth();
        srcHeight = background.getHeight();
      }
      int pageWidth = ScreenUtils.getScreenWidth(getActivity());
      // The height keeps the template's aspect ratio at screen width. Example: a 640 x 960 overlay
      // on a 1080 px wide screen gives a 1080 x 1620 page.
      int pageHeight = ScreenUtils.getScreenWidth(getActivity()) * srcHeight / srcWidth;
      MagDetailItem.getBaseWidth();
      // template coordinates are laid out for a 640 px wide page
      float scale = pageWidth / 640.0F;
      Bitmap page = BitmapFileUtils.createBitmap(pageWidth, pageHeight);
      Canvas canvas = new Canvas(page);
      Paint paint = new Paint();
      paint.setAntiAlias(true);
      // Flag value 3 combines Paint.ANTI_ALIAS_FLAG and Paint.FILTER_BITMAP_FLAG, so scaled
      // bitmaps drawn on this canvas are smoothed.
      canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
      if (background != null)
      {
        canvas.drawBitmap(background, new Rect(0, 0, srcWidth, srcHeight), new Rect(0, 0, pageWidth, pageHeight), paint);
      }
      List<ImagePosition> positions = item.getImagePositions();
      int size = positions.size();
      FillInPicture picture = new FillInPicture(size);
      for (int i = 0; i < size; i++)
      {
        String path;
        if (paths != null && paths.size() > i)
        {
          path = paths.get(i);
        }
        else
        {
          path = "";
        }
        ImagePosition position = positions.get(i);
        // Slot geometry is truncated to whole pixels. The slot is drawn into its own bitmap first,
        // so overflow from the photo is clipped to the slot bounds.
        int slotWidth = (int)(position.width * scale);
        int slotHeight = (int)(position.height * scale);
        int slotLeft = (int)(position.left * scale);
        int slotTop = (int)(position.top * scale);
        boolean empty = TextUtils.isEmpty(path);
        // Each photo has its own try block, so one unreadable image leaves only its slot empty and
        // the loop continues. An empty path skips drawing, and also skips picture.setImage for
        // that slot.
        try
        {
          if (!empty)
          {
            Bitmap photo = loader.loadBitmap(path, new ImageSize(slotWidth, slotHeight));
            Rect faceRect = FaceDetector2.findLargestFace(getActivity(), photo);
            int width = photo.getWidth();
            int height = photo.getHeight();
            float heightScale = (float)slotHeight / height;
            // Taking the larger of the two ratios makes the photo cover the whole slot, so one
            // axis overflows. Example: a 600 x 200 photo in a 300 x 200 slot gives width ratio 0.5
            // and height ratio 1.0, so fitScale is 1.0 and 300 px overflow horizontally.
            float fitScale = Math.max((float)slotWidth / width, heightScale);
            Bitmap slot = BitmapFileUtils.createBitmap(slotWidth, slotHeight);
            Canvas slotCanvas = new Canvas(slot);
            Matrix matrix = new Matrix();
            matrix.preScale(fitScale, fitScale);
            // slotRect and the face rectangle below are both offset by slotLeft and slotTop, so
            // the offsets cancel when the two are compared.
            Rect slotRect = new Rect(slotLeft, slotTop, slotWidth + slotLeft, slotHeight + slotTop);
            if (faceRect != null)
            {
              // shift the photo so the detected face moves toward the slot centre
              float faceScale = (float)photo.getWidth() / photo.getWidth();
              Rect face = new Rect((int)(faceRect.left * faceScale * fitScale) + slotLeft, (int)(faceRect.top * faceScale * fitScale) + slotTop,
                      (int)(faceRect.right * faceScale * fitScale) + slotLeft, (int)(faceScale * faceRect.bottom * fitScale) + slotTop);
              // When height sets the scale, the overflow is horizontal, so only x is adjusted;
              // otherwise only y. The photo moves left or up only when the face centre lies right
              // of or below the slot centre. A face left of or above the centre leaves the photo
              // at its origin.
              if (fitScale == heightScale)
              {
                if (face.centerX() > slotRect.centerX())
                {
                  int offset = face.centerX() - slotRect.centerX();
                  // shift begins as the full horizontal overflow (scaled width minus slot width)
                  // and is capped at the face offset. This way the face moves toward the centre
                  // without exposing empty space at the right edge.
                  int shift = (int)(width * fitScale + slotLeft - slotRect.right);
                  if (shift >= offset)
                  {
                    shift = offset;
                  }
                  matrix.postTranslate(-shift, 0.0F);
                }
              }
              else if (face.centerY() > slotRect.centerY())
              {
                int offset = face.centerY() - slotRect.centerY();
                int shift = (int)(slotTop + height * fitScale - slotRect.bottom);
                if (shift >= offset)
                {
                  shift = offset;
                }
                matrix.postTranslate(0.0F, -shift);
              }
            }
            else if (fitScale == heightScale)
            {
              // With no face found, the overflow is split evenly. For the 600 x 200 photo in a 300
              // px slot, it moves 150 px left so the centre is shown.
              matrix.postTranslate(-(int)(width * fitScale + slotLeft - slotRect.right) / 2, 0.0F);
            }
            else
            {
              matrix.postTranslate(0.0F, -(int)(slotTop + height * fitScale - slotRect.bottom) / 2);
            }
            if (photo != null)
            {
              slotCanvas.drawBitmap(photo, matrix, paint);
              slotCanvas.save(31);
              slotCanvas.restore();
            }
            FillInPicture.ImagePos imagePos = new FillInPicture.ImagePos();
            imagePos.setFilePath(path);
            imagePos.setFaceRect(faceRect);
            // facebasewidth records the width of the photo as loaded, which is the pixel scale of
            // faceRect, so a later editor can relate the rectangle to its own copy of the image.
            imagePos.setFaceBaseWidth(photo.getWidth());
            picture.setImage(i, imagePos);
            if (photo != null && !photo.isRecycled())
            {
              photo.recycle();
            }
            Matrix slotMatrix = new Matrix();
            slotMatrix.preTranslate(slotLeft, slotTop);
            canvas.drawBitmap(slot, slotMatrix, paint);
            if (slot != null && !slot.isRecycled())
            {
              slot.recycle();
            }
          }
        }
        catch (Exception exception)
        {
          exception.printStackTrace();
        }
      }
      // The overlay is drawn after all photos, so transparent areas of the frame art show the
      // photos while its opaque parts cover slot edges.
      if (overlay != null)
      {
        canvas.drawBitmap(overlay, new Rect(0, 0, srcWidth, srcHeight), new Rect(0, 0, pageWidth, pageHeight), paint);
      }
      List<MagDetailLayer> layers = item.getLayers();
      if (layers != null)
      {
        int layerCount = layers.size();
        if (layerCount > 0)
        {
          for (int i = 0; i < layerCount; i++)
          {
            MagDetailLayer layer = layers.get(i);
            // Only layers of type "article" are drawn here. All layers, drawn or not, are still
            // attached to the picture so they can be serialized later.
            if ("article".equals(layer.getType()))
            {
              LayerExtraArticle article = LayerExtraArticle.parse(layer.getExtra());
              FrameLayout layout = new FrameLayout(getActivity());
              TextView view = new TextView(getActivity());
              view.setText(article.getText());
              view.setEllipsize(TextUtils.TruncateAt.END);
              view.setTextSize(0, article.getTextSize() * scale);
              view.setTextColor(Color.parseColor(article.getColor()));
              view.setTypeface(Typeface.MONOSPACE);
              int textHeight = (int)(layer.getHeight() * scale);
              view.setIncludeFontPadding(false);
              int lineSpacing = DensityUtil.dpToPx(getActivity(), 2.0F);
              view.setLineSpacing(2.0F, 1.0F);
              // The line count is how many (text size + spacing) rows fit in the box. Example: a
              // 100 px box, 24 px text and 4 px spacing (2 dp at 2x density) gives (100+4)/(4+24)
              // = 3 lines. Longer text is cut with an ellipsis at the end.
              view.setLines((int)((textHeight + lineSpacing) / (lineSpacing + view.getTextSize())));
              String align = article.getAlign();
              if (align.equalsIgnoreCase("center"))
              {
                // The values are Gravity flag combinations: 49 is TOP|CENTER_HORIZONTAL, 53 is
                // TOP|RIGHT and 51 is TOP|LEFT. All three keep the text at the top of the box.
                view.setGravity(49);
              }
              else if (align.equalsIgnoreCase("right"))
              {
                view.setGravity(53);
              }
              else
              {
                view.setGravity(51);
              }
              view.setLayoutParams(new ViewGroup.LayoutParams((int)(layer.getWidth() * scale), textHeight));
              layout.addView(view);
              // The TextView is rendered off-screen to a bitmap and drawn at the layer's scaled
              // position. No Paint is passed, so no filtering is applied.
              canvas.drawBitmap(BitmapFileUtils.viewToBitmap(layout), layer.getLeft() * scale, layer.getTop() * scale, null);
              canvas.save(31);
              canvas.restore();
            }
          }
          picture.setLayers(layers);
        }
      }
      List<MagDetailText> texts = item.getTexts();
      if (texts != null && texts.size() > 0)
      {
        int textCount = texts.size();
        // One TextPaint is reused for all texts. Alignment, typeface, colour and size are all set
        // again for each text, so nothing carries over between them.
        TextPaint textPaint = new TextPaint();
        for (int i = 0; i < textCount; i++)
        {
          MagDetailText text = texts.get(i);
          String align = text.getAlign();
          if (align.equalsIgnoreCase("center"))
          {
            textPaint.setTextAlign(Paint.Align.CENTER);
          }
          else if (align.equalsIgnoreCase("right"))
          {
            textPaint.setTextAlign(Paint.Align.RIGHT);
          }
          else
          {
            textPaint.setTextAlign(Paint.Align.LEFT);
          }
          textPaint.setTypeface(FontManager.getTypeface(text.getFont()));
          textPaint.setColor(Color.parseColor(text.getColor()));
          // The largest size that fits the scaled box height becomes the upper bound. Then the
          // size is fitted to the box width as a single line with 0.5 precision.
          float maxSize = TextSizeFitter.getMaxTextSize(textPaint, text.getHeight() * scale);
          textPaint.setTextSize(TextSizeFitter.getFitTextSize(text.getText(), textPaint, text.getWidth() * scale,
                  1, 0.0F, maxSize, 0.5F, Resources.getSystem().getDisplayMetrics()));
          Matrix matrix = new Matrix();
          // setRotate replaces the whole matrix, so the rotation about (srcWidth/2, srcHeight/2)
          // is what reaches setMatrix. The box offset is then applied by canvas.translate.
          matrix.setTranslate((text.getLeft() + text.getWidth() / 2.0F) * scale, (text.getTop() + text.getHeight() / 2.0F) * scale);
          matrix.setRotate(text.getRotate(), srcWidth / 2, srcHeight / 2);
          canvas.setMatrix(matrix);
          canvas.translate(text.getLeft() * scale, text.getTop() * scale);
          float boxHeight = text.getHeight() * scale;
          float x = 0.0F;
          // With Paint.Align CENTER or RIGHT, drawText anchors at x, so x is moved to the box
          // centre or right edge to keep the text inside the box.
          if (align.equalsIgnoreCase("center"))
          {
            x = text.getWidth() * scale / 2.0F;
          }
          else if (align.equalsIgnoreCase("right"))
          {
            x = text.getWidth() * scale;
          }
          Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
          // baseline that centres the text vertically in its box
          float baseline = boxHeight - (boxHeight - (fontMetrics.bottom - fontMetrics.top)) / 2.0F - fontMetrics.bottom;
          canvas.drawText(text.getText(), x, baseline, textPaint);
          canvas.save(31);
          canvas.restore();
        }
        picture.setDefaultTexts(texts);
      }
      canvas.save(31);
      canvas.restore();
      // Pages rendered within the same millisecond would get the same file name, and the second
      // save would overwrite the first.
      String finalPath = BookQuery.getImageDir(0) + System.currentTimeMillis() + ".jpg";
      BitmapFileUtils.save(page, finalPath);
      map.put("finalPath", finalPath);
      map.put("template", item);
      map.put("fillInPic", picture);
      // Bitmaps are recycled only after the page has been saved and put in the map. The returned
      // map holds paths and model objects, not bitmaps.
      if (overlay != null && !overlay.isRecycled())
      {
        overlay.recycle();
      }
      if (background != null && !background.isRecycled())
      {
        background.recycle();
      }
      if (page != null && !page.isRecycled())
      {
        page.recycle();
      }
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    return map;
  }
  
  /**
   * Replaces page index of the stored book with the new screenshot and rebuilds that page's
   * entries in the config and layers JSON. It writes book_images, book_config and book_layers as
   * separate updates. Returns index, config and layers, plus front when the cover changed. Any
   * failure is only logged, and the result then holds only the keys added before it.
   */
  private static Map<String, Object> updateBookPage(String viewshot, Map<String, Object> params)
  {
    Map<String, Object> result = new HashMap<>();
    Bundle bundle = (Bundle)params.get("bundle");
    try
    {
      int albumSeq = bundle.getInt("album_seq");
      int index = bundle.getInt("index");
      MyBook book = new BookQuery().getBook(albumSeq);
      JSONArray images = book.getImages();
      String oldPath = images.getString(index);
      // The old page file is deleted only when the new path differs, so saving onto the same path
      // keeps the file.
      if (!oldPath.equals(viewshot))
      {
        File file = new File(oldPath);
        if (file.exists())
        {
          file.delete();
        }
      }
      images.put(index, viewshot);
      if (book != null)
      {
        ContentValues values = new ContentValues();
        values.put("book_images", images.toString());
        // Clearing book_isSynced marks the images for upload again; clearing book_isFrontSynced
        // below does the same for the cover thumbnail.
        values.put("book_isSynced", Integer.valueOf(0));
        BookQuery.update("book_mstr", values, "book_seq=" + book.getSeq(), null);
        book.setImages(images);
      }
      // Page 0 also serves as the cover, so its thumbnail is regenerated and the old thumbnail
      // file is deleted first.
      if (index == 0)
      {
        String oldFront = book.getFrontPic();
        File file = new File(oldFront);
        if (file.exists())
        {
          file.delete();
        }
        String frontPic = cacheScaledImage(viewshot);
        if (book != null)
        {
          ContentValues values = new ContentValues();
          values.put("book_front_pic", frontPic);
          values.put("book_isFrontSynced", Integer.valueOf(0));
          BookQuery.update("book_mstr", values, "book_seq=" + book.getSeq(), null);
          book.setFrontPic(frontPic);
          book.setFrontSynced(false);
        }
        result.put("front", frontPic);
      }
      MagDetailItem item = (MagDetailItem)params.get("detailTemp");
      JSONObject config = new JSONObject(book.getConfig());
      // getJSONObject throws if the book config has no items entry for this index. The outer catch
      // then stops the update after the image and cover writes have already happened.
      JSONObject itemJson = config.getJSONObject("items").getJSONObject(String.valueOf(index));
      FillInPicture picture = (FillInPicture)params.get("fill_picture");
      // The same slot collection runs as in the non-reader branch of execute, so the editor view
      // must be passed under mypicView.
      FillInPicture filled = collectImagePositions((FillInPicture.ImagePos[])params.get("finalPaths"), picture,
              (RelativeLayout)params.get("mypicView"));
      itemJson.put("images", imagePosToJson(filled != null ? filled.getImages() : null));
      itemJson.put("tempSeq", item.getSeq());
      itemJson.put("texts", widgetsToJson(filled.getTextWidgets()));
      itemJson.put("deftexts", textsToJson(filled.getDefaultTexts()));
      JSONObject layers = new JSONObject(book.getLayers());
      layers.put(String.valueOf(index), layersToJson(filled.getLayers(), item, filled.getImages()));
      String configString = config.toString();
      if (book != null)
      {
        ContentValues values = new ContentValues();
        values.put("book_config", configString);
        BookQuery.update("book_mstr", values, "book_seq=" + book.getSeq(), null);
        book.setConfig(configString);
        BookChangeTracker.markChanged();
        BookQuery.notifyBookChanged(book);
      }
      String layersString = layers.toString();
      if (book != null)
      {
        book.setLayers(layersString);
        ContentValues values = new ContentValues();
        values.put("book_layers", layersString);
        BookQuery.update("book_mstr", values, "book_seq=" + book.getSeq(), null);
        BookChangeTracker.markChanged();
        BookQuery.notifyBookChanged(book);
      }
      result.put("index", index);
      result.put("config", config.toString());
      result.put("layers", layers.toString());
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    return result;
  }
  
  /**
   * Serializes the template's default text boxes with their geometry, font, colour, alignment and
   * rotation. A text that fails to serialize is skipped, so the array can be shorter than the
   * list.
   */
  private static JSONArray textsToJson(List<MagDetailText> texts)
  {
    JSONArray array = new JSONArray();
    if (texts != null)
    {
      int size = texts.size();
      for (int i = 0; i < size; i++)
      {
        MagDetailText text = texts.get(i);
        JSONObject object = new JSONObject();
        try
        {
          object.put("width", text.getWidth());
          object.put("height", text.getHeight());
          object.put("font", text.getFont());
          object.put("top", text.getTop());
          object.put("left", text.getLeft());
          object.put("text", text.getText());
          object.put("align", text.getAlign());
          object.put("color", text.getColor());
          object.put("rotate", text.getRotate());
          array.put(object);
        }
        catch (JSONException exception)
        {
          exception.printStackTrace();
        }
      }
    }
    return array;
  }
  
  /**
   * Walks the template layers in order. Each image layer takes the next image slot, gets that
   * slot's geometry and photo path, and is serialized. Once the slots run out, remaining image
   * layers fall through to default and are written unchanged. Example: layers [image, article]
   * with three slots write slot 0, the article, then new layers for slots 1 and 2. images must not
   * be null, because its size is read whenever layers is non-null.
   */
  private static JSONArray layersToJson(List<MagDetailLayer> layers, MagDetailItem item, List<FillInPicture.ImagePos> images)
  {
    JSONArray array = new JSONArray();
    if (layers != null)
    {
      int size = layers.size();
      List<ImagePosition> positions = item.getImagePositions();
      int imageIndex = 0;
      for (int i = 0; i < size; i++)
      {
        MagDetailLayer layer = layers.get(i);
        JSONObject object;
        switch (layer.getType())
        {
        case "image":
          if (imageIndex < positions.size() && imageIndex < images.size())
          {
            applyImageLayer(layer, positions.get(imageIndex), images.get(imageIndex));
            object = layer.toJson();
            imageIndex++;
            break;
          }
        // The image case breaks only inside its if, so an image layer with no slot left falls
        // through to this default.
        default:
          object = layer.toJson();
          break;
        }
        array.put(object);
      }
      // image slots without a matching layer get a new image layer
      for (; imageIndex < positions.size() && imageIndex < images.size(); imageIndex++)
      {
        MagDetailLayer layer = new MagDetailLayer();
        layer.setType("image");
        applyImageLayer(layer, positions.get(imageIndex), images.get(imageIndex));
        array.put(layer.toJson());
      }
    }
    return array;
  }
  
  /**
   * Returns null for a null widget or on a JSON failure; widgetsToJson drops those entries. The
   * key strings, including "angel" and "fontpath", are what is written into the stored book
   * config.
   */
  private static JSONObject textWidgetToJson(PinchTextWidget widget)
  {
    if (widget != null)
    {
      try
      {
        JSONObject object = new JSONObject();
        object.put("displayWidth", widget.getDisplayWidth());
        object.put("displayHeight", widget.getDisplayHeight());
        object.put("centerX", widget.getCenterX());
        object.put("centerY", widget.getCenterY());
        object.put("angel", widget.getAngle());
        object.put("scaleFactor", widget.getScaleFactor());
        object.put("maxX", widget.getMaxX());
        object.put("maxY", widget.getMaxY());
        object.put("minX", widget.getMinX());
        object.put("minY", widget.getMinY());
        object.put("text", widget.getText());
        object.put("textColor", widget.getTextColor());
        object.put("fontpath", widget.getFontName());
        object.put("textSize", widget.getTextSize());
        return object;
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
      }
    }
    return null;
  }
  
  /**
   * Geometry is copied in template units, not screen pixels, so stored layers stay independent of
   * the device that rendered them. With a null imagePos, the extra holds no image path.
   */
  private static void applyImageLayer(MagDetailLayer layer, ImagePosition position, FillInPicture.ImagePos imagePos)
  {
    layer.setLeft(position.left);
    layer.setTop(position.top);
    layer.setWidth(position.width);
    layer.setHeight(position.height);
    LayerExtraImage extra = new LayerExtraImage();
    if (imagePos != null)
    {
      extra.setImage(BookImageHelper.getInstance().resolvePath(imagePos.getFilePath()));
    }
    layer.setExtra(extra.toJson().toString());
  }
  
  /**
   * Applies the user's new page order. finalList is the new order of page paths, list the old one,
   * and tempList and fillInPicList are parallel to list. Returns the reordered parallel lists and
   * the new position of the page at index. Every path in finalList must occur in list, since
   * indexOf gives -1 otherwise and get(-1) throws.
   */
  private static TaskResult mergeTempLists(RequestParams params)
  {
    int i = 0;
    TaskResult result = new TaskResult();
    Map map = (Map)params.getData();
    int index = (Integer)map.get("index");
    List finalList = (List)map.get("finalList");
    List list = (List)map.get("list");
    List removedPaths = new ArrayList<>();
    if (list != null)
    {
      removedPaths.addAll(list);
    }
    ArrayList tempList = (ArrayList)map.get("tempList");
    ArrayList fillInPicList = (ArrayList)map.get("fillInPicList");
    String current = (String)list.get(index);
    // Example: list [a,b,c], finalList [c,a], index 1 (page b) gives newIndex 0, because the
    // current page was dropped. tempList becomes [t_c, t_a], and file b is deleted below.
    int newIndex = finalList.contains(current) ? finalList.indexOf(current) : 0;
    ArrayList finalPaths = new ArrayList<>();
    finalPaths.addAll(finalList);
    int size = finalPaths.size();
    ArrayList newTempList = new ArrayList<>();
    ArrayList newFillInPicList = new ArrayList<>();
    for (int j = 0; j < size; j++)
    {
      String path = (String)finalPaths.get(j);
      // Duplicate paths in list always resolve to their first occurrence.
      int indexOf = list.indexOf(path);
      removedPaths.remove(path);
      newTempList.add(tempList.get(indexOf));
      newFillInPicList.add(fillInPicList.get(indexOf));
    }
    // delete the pages that are no longer part of the book
    for (; i < removedPaths.size(); i++)
    {
      String path = (String)removedPaths.get(i);
      File file = new File(path);
      if (file.exists())
      {
        file.delete();
      }
    }
    Map data = new HashMap<>();
    data.put("index", newIndex);
    data.put("imageFinalPaths", finalPaths);
    data.put("tempList", newTempList);
    data.put("fillInPicList", newFillInPicList);
    result.setData(data);
    return result;
  }
  
  /**
   * Every widget is cast to PinchTextWidget, so any other widget type throws ClassCastException,
   * which nothing here catches. Null widgets are skipped.
   */
  private static JSONArray widgetsToJson(List<PinchWidget> widgets)
  {
    JSONArray array = new JSONArray();
    if (widgets != null)
    {
      int size = widgets.size();
      for (int i = 0; i < size; i++)
      {
        JSONObject object = textWidgetToJson((PinchTextWidget)widgets.get(i));
        if (object != null)
        {
          array.put(object);
        }
      }
    }
    return array;
  }
  
  /**
   * A null entry still adds an empty object, so array positions keep matching slot indexes. The
   * matrix is written as nine comma-separated values and the face rectangle as
   * "left,top,right,bottom". Any failure leaves a partly filled object in place.
   */
  private static JSONArray imagePosToJson(List<FillInPicture.ImagePos> images)
  {
    JSONArray array = new JSONArray();
    if (images != null && images != null && images.size() != 0)
    {
      int size = images.size();
      for (int i = 0; i < size; i++)
      {
        JSONObject object = new JSONObject();
        FillInPicture.ImagePos imagePos = images.get(i);
        if (imagePos != null)
        {
          try
          {
            object.put("filepath", imagePos.getFilePath());
            object.put("filtername", imagePos.getFilterName());
            float[] values = imagePos.getMatrix();
            if (values != null)
            {
              String matrix = "";
              for (int j = 0; j < 9; j++)
              {
                matrix = matrix + values[j];
                if (j != 8)
                {
                  matrix = matrix + ",";
                }
              }
              object.put("matrix", matrix);
            }
            object.put("facebasewidth", imagePos.getFaceBaseWidth());
            Rect rect = imagePos.getFaceRect();
            if (rect != null)
            {
              object.put("facerect", rect.left + "," + rect.top + "," + rect.right + "," + rect.bottom);
            }
          }
          catch (JSONException exception)
          {
            exception.printStackTrace();
          }
        }
        array.put(object);
      }
    }
    return array;
  }
  
  /**
   * The dispatch runs: 20141192 inserts a new book; 20141193 saves an edited page; 2014101101
   * renders pages from selected photos; 2015020501 renders one random template with no photos;
   * 2015020502 reorders the page lists. An unknown id returns null.
   */
  @Override
  public final TaskResult execute(int taskId, RequestParams params)
  {
    TaskResult result = null;
    switch (taskId)
    {
    case 20141192:
      result = createBook(params);
      break;
    case 20141193:
      {
        result = new TaskResult();
        ActivityTracker.getInstance();
        ActivityTracker.recordEdit();
        Map map = (Map)params.getData();
        String viewshot = (String)map.get("viewshot");
        new HashMap<>();
        Map<String, Object> data;
        // fromReader must always be present, because unboxing a missing Boolean throws. When true,
        // the stored book is updated; otherwise only the editor's slot state is collected and
        // returned for the caller to keep.
        if ((Boolean)map.get("fromReader"))
        {
          data = updateBookPage(viewshot, map);
        }
        else
        {
          data = new HashMap<>();
          FillInPicture picture = (FillInPicture)map.get("fill_picture");
          FillInPicture filled = collectImagePositions((FillInPicture.ImagePos[])map.get("finalPaths"), picture,
                  (RelativeLayout)map.get("mypicView"));
          Logger.debug(getClass(), "text size:" + filled.getTextWidgets().size());
          data.put("fill_picture", filled);
        }
        data.put("viewshot", viewshot);
        result.setData(data);
        break;
      }
    case 2014101101:
      {
        result = new TaskResult();
        Map map = new HashMap<>();
        Bundle bundle = (Bundle)params.getData();
        List selectedPaths = bundle.getStringArrayList("selectedPaths");
        Magazine magazine = (Magazine)bundle.getParcelable("magTemp");
        MagDetailDao dao = new MagDetailDao();
        map.put("magDetailList", dao.getDetailItems(magazine.getSeq()));
        List finalPaths = new ArrayList<>();
        ArrayList templates = new ArrayList<>();
        ArrayList fillInPics = new ArrayList<>();
        // Pages are built only when selectedPaths is present. Otherwise the result holds empty
        // lists with no error.
        if (selectedPaths != null)
        {
          int size = selectedPaths.size();
          List<MagDetailItem> coverItems = dao.getCoverItems(magazine.getSeq());
          List<MagDetailItem> pageItems = dao.getPageItems(magazine.getSeq());
          if (coverItems == null && pageItems == null)
          {
            result.setError(true);
            result.setMessage(WFApp.getInstance().getString(R.string.wf_book_shelf_edit_temp_error));
            // This break leaves the switch, so the error result is returned without data.
            break;
          }
          int coverCount;
          if (coverItems != null)
          {
            coverCount = coverItems.size();
          }
          else
          {
            coverCount = 0;
          }
          int pageTemplateCount;
          if (pageItems != null)
          {
            pageTemplateCount = pageItems.size();
          }
          else
          {
            pageTemplateCount = 0;
          }
          int coverIndex = -1;
          int pageIndex = -1;
          ImageManager loader = new ImageManager(FileUtils.getImageCacheDir());
          int start = 0;
          int pageNumber = 0;
          // the first page prefers a cover template, later pages cycle through the page templates
          while (start < size)
          {
            MagDetailItem item;
            if (pageNumber == 0)
            {
              if (coverCount == 0)
              {
                if (pageTemplateCount != 0)
                {
                  pageIndex++;
                  item = pageItems.get(pageIndex);
                }
                else
                {
                  item = null;
                }
              }
              else
              {
                coverIndex++;
                item = coverItems.get(coverIndex);
              }
            }
            else if (pageTemplateCount != 0)
            {
              pageIndex++;
              if (pageIndex == pageTemplateCount)
              {
                pageIndex = 0;
              }
              item = pageItems.get(pageIndex);
            }
            else if (coverCount == 0)
            {
              item = null;
            }
            else
            {
              coverIndex++;
              if (coverIndex == coverCount)
              {
                coverIndex = 0;
              }
              item = coverItems.get(coverIndex);
            }
            if (item == null)
            {
              result.setError(true);
              result.setMessage(WFApp.getInstance().getString(R.string.wf_book_shelf_edit_temp_error));
              return result;
            }
            // Each template takes as many photos as it has slots. The last page may get fewer
            // photos when they run out, leaving its remaining slots blank.
            int end = item.getImagePositions().size() + start;
            int last = end - 1;
            if (end > size)
            {
              end = size;
            }
            Map page = renderTemplatePage(loader, selectedPaths.subList(start, end), item);
            finalPaths.add((String)page.get("finalPath"));
            templates.add((MagDetailItem)page.get("template"));
            fillInPics.add((FillInPicture)page.get("fillInPic"));
            // start advances by the template's slot count, so the loop relies on every template
            // having at least one image position.
            start = last + 1;
            pageNumber++;
          }
        }
        map.put("imageFinalPaths", finalPaths);
        map.put("tempList", templates);
        map.put("fillInPicList", fillInPics);
        result.setData(map);
        break;
      }
    case 2015020501:
      {
        result = new TaskResult();
        Magazine magazine = (Magazine)((Bundle)params.getData()).getParcelable("magTemp");
        MagDetailDao dao = new MagDetailDao();
        List<MagDetailItem> items = dao.getPageItems(magazine.getSeq());
        // Page templates are preferred for this preview. Cover templates are used only when no
        // page template exists, and an error is returned when neither list has any entries.
        if (items == null || items.size() == 0)
        {
          items = dao.getCoverItems(magazine.getSeq());
        }
        int index = -1;
        if (items != null && items.size() > 0)
        {
          index = new Random().nextInt(items.size());
        }
        if (index != -1)
        {
          // No photo paths are passed, so every slot stays blank and only the template art and
          // texts are drawn.
          result.setData(renderTemplatePage(new ImageManager(FileUtils.getImageCacheDir()), null, items.get(index)));
          break;
        }
        result.setError(true);
        result.setMessage(WFApp.getInstance().getString(R.string.wf_book_shelf_edit_temp_error));
        break;
      }
    case 2015020502:
      result = mergeTempLists(params);
      break;
    default:
      break;
    }
    return result;
  }
}
