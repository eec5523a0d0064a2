/*
 * Supplies one fragment per playlist element for a pager. The fragment class is picked from the
 * element's course_type code, and it is given the course slug, the element id and, for some types,
 * names or the playlist id. The list starts empty, so the pager shows no pages until addPlaylist
 * supplies elements.
 */
package in.syvolix.app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import in.syvolix.app.fragments.PlaylistCRTFragment;
import in.syvolix.app.fragments.PlaylistCTFragment;
import in.syvolix.app.fragments.PlaylistCVFragment;
import in.syvolix.app.fragments.PlaylistDTFragment;
import in.syvolix.app.fragments.PlaylistESFragment;
import in.syvolix.app.fragments.PlaylistMTFragment;
import in.syvolix.app.fragments.PlaylistNoteFragment;
import in.syvolix.app.fragments.PlaylistQGFragment;
import in.syvolix.app.fragments.PlaylistQuestionFragment;
import in.syvolix.app.fragments.PlaylistTopicFragment;
import in.syvolix.app.fragments.PlaylistVideoFragment;
import in.syvolix.app.models.PlayListElement;

import java.util.ArrayList;

public class PlaylistPagerAdaptor extends FragmentPagerAdapter {
    protected ArrayList<PlayListElement> play_list = new ArrayList<>();
    protected  String course_slug;
    protected int playlist_id;
    protected String playlist_name;
    public PlaylistPagerAdaptor(FragmentManager fm, String course_slug, int playlist_id, String playlist_name) {
        super(fm);
        this.course_slug = course_slug;
        this.playlist_id = playlist_id;
        this.playlist_name = playlist_name;
    }

    @Override
    public Fragment getItem(int position) {
        PlayListElement play = play_list.get(position);
        // getCourse_type() must not return null, because a switch on a null String throws
        // NullPointerException. The factories differ in argument order, some taking the slug first
        // and others the id first, so each call must match its fragment's newInstance signature.
        // The ST code reuses the MT fragment, and any code not listed falls through to the note
        // fragment.
        switch (play.getCourse_type()){
            case "VID":
                return PlaylistVideoFragment.newInstance(course_slug, play.getId());
            case "TXT":
                return PlaylistNoteFragment.newInstance(play.getId(),course_slug);
            case "QUE":
                return PlaylistQuestionFragment.newInstance(course_slug,play.getId(),play.getName(),playlist_name);
            case "CT":
                return  PlaylistCTFragment.newInstance(play.getId(),course_slug);
            case"ES":
                return  PlaylistESFragment.newInstance(course_slug,play.getId(),play.getName());
            case "MT":
                return  PlaylistMTFragment.newInstance(play.getId(),course_slug);
            case "CRT":
                return  PlaylistCRTFragment.newInstance(play.getId(),course_slug);

            case "CV":
            return  PlaylistCVFragment.newInstance(play.getId(),course_slug);
            case "QG":

                return PlaylistQGFragment.newInstance(course_slug,play.getId(),this.playlist_name);
            case "DT":
                return PlaylistDTFragment.newInstance(play.getId(),course_slug);
            case "TT":
                // Topic pages are the only ones given the playlist id, along with the element's
                // topic questions.
                return PlaylistTopicFragment.newInstance(play.getId(),play.getTopicQus(),course_slug,playlist_id);
            case "ST":
            return  PlaylistMTFragment.newInstance(play.getId(),course_slug);
            default:
                return PlaylistNoteFragment.newInstance(play.getId(),course_slug);
        }
    }

    @Override
    public int getCount() {
        return play_list.size();
    }
    public  void addPlaylist(ArrayList<PlayListElement> list){
        // Keeps the passed list itself rather than a copy, so later changes the caller makes to it
        // change the pages the adapter reports.
        this.play_list = list;
        notifyDataSetChanged();
    }
}
