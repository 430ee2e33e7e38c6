/*
 * Drives PlayService directly with hand-built play intents and checks the listen history that
 * ListenHistoryActivity shows. entity writes a small file in a temporary folder so each chapter
 * has a local play path, then wraps the chapter in a PlayEntity carrying a book name and detail
 * URL. play hands that entity to onStartCommand. Playing 书甲 chapter one, then 书乙, then 书甲 chapter
 * two must leave two rows, with 书甲 first and holding its later chapter.
 */
package com.melsabex.app.hearfun.activity.assist;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.melsabex.app.hearfun.config.AppConstants;
import com.melsabex.app.hearfun.domain.books.Chapter;
import com.melsabex.app.hearfun.domain.player.PlayEntity;
import com.melsabex.app.hearfun.service.PlayService;
import com.mfday.but.persist.hearfun.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.melsabex.app.hearfun.AppTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** PlayService keeps one listen-history row a book: a later chapter replaces the earlier one. */
@RunWith(AppTestRunner.class)
public class ListenHistoryReplaceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void freshProcess() throws Exception {
        // Reuses FavouriteKeptTest's restart so the DataService singleton from an earlier test is
        // dropped and rebuilt for this one.
        FavouriteKeptTest.restart();
    }

    private PlayEntity entity(String book, String chapterName, int index) throws Exception {
        // The file name joins book and chapter name, so the three calls get distinct files.
        // newFile fails if a name is repeated.
        File audio = tmp.newFile(book + chapterName + ".mp3");
        FileOutputStream out = new FileOutputStream(audio);
        // 64 zero bytes give the path a non-empty file; the content is not real audio.
        out.write(new byte[64]);
        out.close();
        Chapter chapter = new Chapter();
        chapter.setName(chapterName);
        chapter.setDetailUrl("http://site/" + book + "/" + index + ".html");
        chapter.setIndex(index);
        chapter.setLocalPlayUrl(audio.getAbsolutePath());
        // createPlayEntity takes only the chapter, so the book name and detail URI are set
        // afterwards. The replacement checked below rests on the book these fields name.
        PlayEntity entity = PlayEntity.createPlayEntity(chapter);
        entity.setCurBookName(book);
        entity.setCurBookDetailUri("http://site/" + book + ".html");
        return entity;
    }

    private static void play(PlayService service, PlayEntity entity) {
        Intent intent = new Intent(PlayService.ACTION_PLAY_SERVICE);
        intent.putExtra(AppConstants.IntentExtras.whatKey, 152);
        intent.putExtra(AppConstants.IntentExtras.dataKey, entity);
        // onStartCommand is called directly on the service object, so each command runs
        // synchronously on the test thread before the next play.
        service.onStartCommand(intent, 0, 1);
    }

    @Test
    public void laterChapterOfTheSameBookReplacesItsHistoryRow() throws Exception {
        PlayService service = Robolectric.buildService(PlayService.class).create().get();
        play(service, entity("书甲", "第一回", 0));
        play(service, entity("书乙", "第一回", 0));
        play(service, entity("书甲", "第二回", 1));

        ListenHistoryActivity activity = Robolectric.buildActivity(ListenHistoryActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.single_slv);
        // Three plays over two books give two rows. 书甲 is at index 0 because its play is the
        // latest, and it carries chapter index 1 from the third play, not 0 from the first.
        assertEquals(2, list.getAdapter().getCount());
        PlayEntity first = (PlayEntity) list.getAdapter().getItem(0);
        PlayEntity second = (PlayEntity) list.getAdapter().getItem(1);
        assertEquals("书甲", first.getCurBookName());
        assertEquals("第二回", first.getCurChapter().getName());
        assertEquals(1, first.getCurChapterIndex());
        assertEquals("书乙", second.getCurBookName());
    }
}
