/*
 * Converts an API detail response into display rows and carries the result through a Parcel. The
 * public constructor turns each EPG row type into its view counterpart and takes facet and
 * deeplinks as they are. The private constructor serves the parcel reader, which relies on the
 * empty lists from the field initializers. Reads and writes must stay in the same order: facet
 * first, then the eight lists.
 */
package co.ralderia.sensy.data;

import android.os.Parcel;
import android.os.Parcelable;

import co.ralderia.sensy.Logger;
import co.ralderia.sensy.api.data.EPG;
import co.ralderia.sensy.api.data.EPGDetail;
import co.ralderia.sensy.api.data.EPGFacetRow;
import co.ralderia.sensy.api.data.EPGGallery;
import co.ralderia.sensy.api.data.EPGLayoutButton;
import co.ralderia.sensy.api.data.EPGLayoutButtonList;
import co.ralderia.sensy.api.data.EPGProductRow;
import co.ralderia.sensy.api.data.EPGVideoDocumentRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Detailed Information on a Facet. Note, this may contain
 * media, sub-pages, and other information that can be
 * navigated to.
 */
public class Detail implements Parcelable {

	private static final Logger LOGGER = new Logger(Detail.class.getName());

	public Facet facet;
	public List<DeeplinkCategory> deeplinks = new ArrayList<DeeplinkCategory>();
	public List<ProgramListing> epgs = new ArrayList<ProgramListing>();
	public List<FacetRow> facetRows = new ArrayList<FacetRow>();
	public List<ProductRow> productRows = new ArrayList<ProductRow>();
	public List<LayoutButton> buttons = new ArrayList<LayoutButton>();
	public List<LayoutButtonList> buttonLists = new ArrayList<LayoutButtonList>();
	public List<Gallery> galleries = new ArrayList<Gallery>();
	public List<VideoDocumentRow> videoDocumentRows = new ArrayList<VideoDocumentRow>();

	/**
	 * Leaves every list at its initialized empty value so readTypedList can fill it.
	 */
	private Detail() {

	}

	/**
	 * Each source list in the EPGDetail is iterated directly, so all seven must be non-null or the
	 * loop throws NullPointerException. Each target list is a new ArrayList rather than the source
	 * list.
	 */
	public Detail(EPGDetail d) {
		this.facet = d.facet;
		// This list is shared by reference with the response object, unlike the lists rebuilt
		// below.
		this.deeplinks = d.deeplinks;

		this.epgs = new ArrayList<>();
		for(EPG e : d.epgs) {
			// Programme listings are built with the ProgramListing.from factory instead of a
			// constructor.
			this.epgs.add(ProgramListing.from(e));
		}

		this.facetRows = new ArrayList<>();
		for(EPGFacetRow row : d.facetRows) {
			this.facetRows.add(new FacetRow(row));
		}

		this.productRows = new ArrayList<>();
		for(EPGProductRow row : d.productRows) {
			this.productRows.add(new ProductRow(row));
		}

		this.buttons = new ArrayList<>();
		for(EPGLayoutButton row : d.buttons) {
			this.buttons.add(new LayoutButton(row));
		}

		this.buttonLists = new ArrayList<>();
		for(EPGLayoutButtonList row : d.buttonLists) {
			this.buttonLists.add(new LayoutButtonList(row));
		}

		this.galleries = new ArrayList<>();
		for(EPGGallery row : d.galleries) {
			this.galleries.add(new Gallery(row));
		}

		this.videoDocumentRows = new ArrayList<>();
		for(EPGVideoDocumentRow row : d.videoDocumentRows) {
			this.videoDocumentRows.add(new VideoDocumentRow(row));
		}
	}

	public static final Deserializer CREATOR = new Deserializer();

	public static class Deserializer implements Parcelable.Creator<Detail> {
		@Override
		public Detail createFromParcel(Parcel in) {
			Detail detail = new Detail();
			detail.facet = in.readParcelable(Facet.class.getClassLoader());
			in.readTypedList(detail.deeplinks, DeeplinkCategory.CREATOR);
			in.readTypedList(detail.epgs, ProgramListing.CREATOR);
			in.readTypedList(detail.facetRows, FacetRow.CREATOR);
			in.readTypedList(detail.productRows, ProductRow.CREATOR);
			in.readTypedList(detail.buttons, LayoutButton.CREATOR);
			in.readTypedList(detail.buttonLists, LayoutButtonList.CREATOR);
			in.readTypedList(detail.galleries, Gallery.CREATOR);
			in.readTypedList(detail.videoDocumentRows, VideoDocumentRow.CREATOR);
			return detail;
		}

		@Override
		public Detail[] newArray(int size) {
			return new Detail[size];
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the wire format, so any change here must be made the same way in
		// createFromParcel.
		dest.writeParcelable(this.facet, flags);
		dest.writeTypedList(deeplinks);
		dest.writeTypedList(epgs);
		dest.writeTypedList(facetRows);
		dest.writeTypedList(productRows);
		dest.writeTypedList(buttons);
		dest.writeTypedList(buttonLists);
		dest.writeTypedList(galleries);
		dest.writeTypedList(videoDocumentRows);
	}

}
